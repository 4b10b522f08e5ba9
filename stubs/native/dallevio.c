/*
 * Stand-in for libdallevio, the native library of the Dallevio camera: its device protocol (the
 * headset's requests and replies) and its media engine (frames, broadcaster and viewer streams).
 * Each channel handle keeps a small in-memory camera (clock, configuration, battery and storage,
 * recording and circular buffer, clips, playback, clip save, download) that answers the requests
 * of channel/ChannelAdapter through its callbacks, with the payloads the Java parsers read.
 * Requests are queued and answered in order on the thread inside run() or, while no thread is
 * in run() (Wi-Fi never calls it), on one worker thread per open channel.
 * A device second lasts dallevio.stub.secondMs ms (default 1000); dallevio.stub.clips=N starts
 * the camera with N clips; dallevio.stub.storage=N its card (STORAGE: bit 0 card present, the bits
 * above its class; default 9, a class 4 card; 0 no card, 3 a class 2 card).
 */
#include <jni.h>
#include <ctype.h>
#include <pthread.h>
#include <stdarg.h>
#include <stddef.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

#define FN(n) Java_com_dallevio_looxcieapp_android_channel_ChannelAdapter_##n
#define MAXCH 256
#define MAXCLIPS 128
#define RATE 262144L		/* recorded bytes per second */
#define CARD (8L << 30)		/* 8 GB card, class 4 */
#define CBCAP 1800		/* seconds the circular buffer holds */
#define MARK "DALLEVIO-STUB CLIP\n"

typedef struct req { struct req *next; int ev, p0, p1, n; unsigned char b[]; } req_t;
typedef struct { int id, attr, dur; long t0; char desc[144]; } clip_t;
typedef struct {
	pthread_mutex_t mu; pthread_cond_t cv; int inited;
	int used, open, busy, in_run, has_worker, ready, devtype, secms;	/* reset per handle from here */
	pthread_t worker, owner; jweak weak; jobject obj;
	jmethodID onCmd, onBuf, onTod, getDir;
	req_t *head, *tail; long next_tick;
	long clock0, set_at; int tz;
	int mode, quality, light, zoom, rec, rec0, counter, oldest, camon, storage;
	int play, prev, pos, end, dir, speed, pclip;	/* play: frame command 0, 10 or 20; -1 idle */
	int saving, sv_start, sv_end, sv_prog; char sv_desc[144];
	int dl_id, dl_prog; char dl_path[600];
	int nclips, next_id; clip_t clips[MAXCLIPS];
	int bcast, diag, diag_left, bytes, frames;
	int bset, vset; unsigned char bsid[16], vsid[16];	/* the stream this channel broadcasts / views */
	unsigned char *ac; int acn;	/* the audio comment this viewer is sending */
} chan_t;

static JavaVM *g_vm;
static pthread_mutex_t g_mu = PTHREAD_MUTEX_INITIALIZER;
static chan_t chans[MAXCH];

static chan_t *get(int h) { return h > 0 && h <= MAXCH && chans[h - 1].used ? &chans[h - 1] : NULL; }
static long now_ms(void) { struct timespec t; clock_gettime(CLOCK_MONOTONIC, &t); return t.tv_sec * 1000L + t.tv_nsec / 1000000; }
static long dev_now(chan_t *c) { return c->clock0 + time(NULL) - c->set_at; }
static long cbtod(chan_t *c, int pos) { return dev_now(c) - (c->counter - pos); }
static int get16(const unsigned char *p) { return p[0] << 8 | p[1]; }
static int get32(const unsigned char *p) { return (int)((unsigned)p[0] << 24 | p[1] << 16 | p[2] << 8 | p[3]); }
static void put32(unsigned char *p, int v) { p[0] = v >> 24; p[1] = v >> 16; p[2] = v >> 8; p[3] = v; }

static void waitms(chan_t *c, int ms) {
	struct timespec t;
	clock_gettime(CLOCK_REALTIME, &t);
	t.tv_nsec += ms * 1000000L;
	if (t.tv_nsec >= 1000000000L) { t.tv_sec++; t.tv_nsec -= 1000000000L; }
	pthread_cond_timedwait(&c->cv, &c->mu, &t);
}

/* ---- callbacks into Java: only while open, exceptions reported and cleared after each call ---- */
static int chk(JNIEnv *e) {
	if ((*e)->ExceptionCheck(e)) { (*e)->ExceptionDescribe(e); (*e)->ExceptionClear(e); return 1; }
	return 0;
}

static int cmd(chan_t *c, JNIEnv *e, int id, int a, int b) {
	int r;
	if (!c->open) return 0;
	r = (*e)->CallIntMethod(e, c->obj, c->onCmd, id, a, b);
	return chk(e) ? 0 : r;
}

static void buf(chan_t *c, JNIEnv *e, int id, const void *p, int n) {	/* local refs go with pump()'s frame */
	static char none[1];
	if (!c->open) return;
	(*e)->CallIntMethod(e, c->obj, c->onBuf, id, (*e)->NewDirectByteBuffer(e, n ? (void *)p : none, n), n);
	chk(e);
}

static void txt(chan_t *c, JNIEnv *e, int id, const char *f, ...) {
	char s[2048];
	int n;
	va_list a;
	va_start(a, f);
	n = vsnprintf(s, sizeof s, f, a);
	va_end(a);
	buf(c, e, id, s, n < (int)sizeof s ? n : (int)sizeof s - 1);
}

static void frame(chan_t *c, JNIEnv *e, int id, int pos, long tod) {
	unsigned char f[16] = { 0 };
	if (!c->open) return;
	put32(f, pos);
	put32(f + 4, (int)tod);
	f[8] = id; f[9] = c->light; f[10] = c->zoom; f[11] = c->quality;
	(*e)->CallIntMethod(e, c->obj, c->onTod, id, (*e)->NewDirectByteBuffer(e, f, sizeof f), (int)sizeof f, pos, (int)tod, pos * 1000, c->tz);
	chk(e);
}

static int getdir(chan_t *c, JNIEnv *e, char *dir, int max) {
	jbyteArray a;
	int n;
	if (!c->open) return 0;
	a = (*e)->NewByteArray(e, max - 1);
	n = (*e)->CallIntMethod(e, c->obj, c->getDir, a, max - 1);
	if (chk(e) || n <= 0 || n >= max) n = 0;
	else (*e)->GetByteArrayRegion(e, a, 0, n, (jbyte *)dir);
	dir[n] = 0;
	return n;
}

/* ---- the camera ---- */
static clip_t *find(chan_t *c, int id) {
	for (int i = 0; i < c->nclips; i++) if (c->clips[i].id == id) return &c->clips[i];
	return NULL;
}

static long used_clip(chan_t *c) {
	long s = 0;
	for (int i = 0; i < c->nclips; i++) s += c->clips[i].dur * RATE;
	return s;
}

static clip_t *add_clip(chan_t *c, int dur, long t0, const char *desc, int attr) {
	clip_t *k;
	if (c->nclips >= MAXCLIPS) return NULL;
	k = &c->clips[c->nclips++];
	k->id = c->next_id++; k->dur = dur; k->t0 = t0; k->attr = attr;
	snprintf(k->desc, sizeof k->desc, "%s", desc);
	return k;
}

static void status(chan_t *c, JNIEnv *e) {
	int st = c->rec | (c->play >= 0 ? (c->prev ? 0x04 : 0x02) : 0) | (c->saving ? 0x10 : 0) | (c->mode == 2 ? 0x80 : 0);
	long used = used_clip(c);
	txt(c, e, 1018, "BATTERY=%x,STATUS=%x,CLIPS=%x,COUNTER=%x,OLDESTTIMESTAMP=%x,USEDCBSPACE=%lx,USEDCLIPSPACE=%lx,"
		"STORAGE=%x,CARDSIZE=%x,TEMP=%x,CAMONTIME=%x,CLIPMINSLEFT=%lx,MAXCLIPTIME=1e,ZOOM=%x,LIGHTMODE=%x",
		c->camon < 12000 ? 100 - c->camon / 120 : 0, st, c->nclips, c->counter, c->oldest,
		(c->counter - c->oldest) * RATE >> 20, used >> 20, c->storage, c->storage & 1 ? 8 : 0, c->rec ? 0x21 : 0x19, c->camon,
		(CARD - CBCAP * RATE - used) / (RATE * 60), c->zoom, c->light);
}

static void pb106(chan_t *c, JNIEnv *e, int loc) { txt(c, e, 106, "DIRECTION=%x,SPEED=%x,LOCATION=%x", c->dir, c->speed, loc); }

static void play(chan_t *c, JNIEnv *e, int id, int pos, int end, int prev) {
	c->play = id; c->pos = pos; c->end = end; c->prev = prev; c->dir = 0; c->speed = 1;
	pb106(c, e, 0); status(c, e);
}

static void stop_play(chan_t *c) { c->play = -1; c->prev = c->end = c->dir = 0; c->speed = 1; }

static int bmp(unsigned char *p, int seed) {	/* 2x2 24-bit picture, colours from the seed */
	static const unsigned char h[54] = { 'B', 'M', 70, 0, 0, 0, 0, 0, 0, 0, 54, 0, 0, 0, 40, 0, 0, 0, 2, 0, 0, 0,
		2, 0, 0, 0, 1, 0, 24, 0, 0, 0, 0, 0, 16, 0, 0, 0, 0x13, 0x0b, 0, 0, 0x13, 0x0b, 0, 0 };
	int i;
	memcpy(p, h, sizeof h);
	for (i = 0; i < 16; i++) p[54 + i] = i % 8 < 6 ? (unsigned char)(seed * 37 + i * 59) : 0;
	return 70;
}

/* "KEY=VAL,..." of 1017/1024: DEVICEMODE and VIDEOQUALITY decimal (as HeadsetStatus reads them), others hex */
static int config(chan_t *c, char *s) {
	int mode = c->mode, q = c->quality, light = c->light, zoom = c->zoom;
	char *save, *t, *v, *end;
	long x;
	for (t = strtok_r(s, ",", &save); t; t = strtok_r(NULL, ",", &save)) {
		if (!(v = strchr(t, '='))) return 0;
		*v++ = 0;
		x = strtol(v, &end, strcmp(t, "DEVICEMODE") && strcmp(t, "VIDEOQUALITY") ? 16 : 10);
		if (end == v || *end) return 0;
		if (!strcmp(t, "DEVICEMODE") && x >= 1 && x <= 2) mode = x;
		else if (!strcmp(t, "VIDEOQUALITY") && x >= 0 && x <= 4) q = x;
		else if (!strcmp(t, "LIGHTMODE") && x >= 0 && x <= 6) light = x;
		else if (!strcmp(t, "ZOOM") && x >= 0 && x <= 3) zoom = x;
		else return 0;
	}
	c->mode = mode; c->quality = q; c->light = light; c->zoom = zoom;
	return 1;
}

static void play_tick(chan_t *c, JNIEnv *e) {
	clip_t *k;
	int end;
	if (c->play == 0) { frame(c, e, 0, c->pos = c->counter, dev_now(c)); return; }
	c->pos += c->dir == 2 ? -c->speed : c->speed;
	end = c->play == 10 || c->end ? c->end : c->counter;
	if (c->play == 20 && c->dir == 2 && c->pos <= c->oldest) {	/* rewound to the oldest second: forward again */
		c->pos = c->oldest; c->dir = 0; c->speed = 1; pb106(c, e, 1);
	}
	if (c->pos >= end) {
		if (c->play == 20 && !c->end && c->rec) {	/* caught up with the recording: live again */
			c->play = c->dir = 0; c->speed = 1; pb106(c, e, 2);
		} else { stop_play(c); cmd(c, e, 102, 0, 0); status(c, e); return; }
	}
	k = find(c, c->pclip);
	frame(c, e, c->play, c->pos, c->play == 10 ? (k ? k->t0 : 0) + c->pos : cbtod(c, c->pos));
}

static void tick(chan_t *c, JNIEnv *e) {
	if (c->rec && ++c->camon && ++c->counter - c->oldest > CBCAP) c->oldest = c->counter - CBCAP;
	if (c->play >= 0) play_tick(c, e);
	if (c->saving && (c->sv_prog += 50) >= 100) {
		clip_t *k = add_clip(c, c->sv_end - c->sv_start, cbtod(c, c->sv_start), c->sv_desc, 0);
		c->saving = 0;
		cmd(c, e, 2, k ? k->id : 0, 0);
		status(c, e);
	}
	if (c->dl_id && (c->dl_prog += 50) <= 100) {
		clip_t *k = find(c, c->dl_id);
		FILE *f = NULL;
		txt(c, e, 4, "ID=%x,PERCENTAGE=%x", c->dl_id, c->dl_prog);
		if (c->dl_prog == 100) {
			if (k && (f = fopen(c->dl_path, "w"))) {
				fprintf(f, MARK "ID=%x,NAME=CLIP%04X,DESC=%s,TIME=%lx,DUR=%x\n", k->id, k->id, k->desc, k->t0, k->dur);
				fclose(f);
				txt(c, e, 1014, "ID=%x,LOCNAME=%s", k->id, c->dl_path);
			} else buf(c, e, 1014, "", 0);
			c->dl_id = 0;
		}
	}
	if (c->bcast && c->diag > 0 && --c->diag_left <= 0) {
		int b, n;
		c->diag_left = c->diag;
		pthread_mutex_lock(&c->mu);
		b = c->bytes; n = c->frames;
		pthread_mutex_unlock(&c->mu);
		txt(c, e, 0x8402, "t=%d,bytes=%d,lost=0,sent=%d", n, b, n);
	}
}

static void handle(chan_t *c, JNIEnv *e, req_t *r) {
	int a = r->p0, b = r->p1, i, j, n, err = 0;
	clip_t *k = find(c, a);
	unsigned char img[80];
	char s[1024], *p;
	switch (r->ev) {
	case 1021: c->clock0 = (unsigned)a; c->set_at = time(NULL); c->tz = b; break;
	case 212: txt(c, e, 212, "Live=YES"); break;
	case 1016: txt(c, e, 1016, "DEVICEMODE=%02d,VIDEOQUALITY=%02d,LIGHTMODE=%02x,MAXCLIPTIME=1e", c->mode, c->quality, c->light); break;
	case 1026:
		txt(c, e, 1026, "BT_VER=2.1,HW_VER=%s%d,SW_VER=3.0.1,SERIAL_NUM=STUB%08X", c->devtype == 4 ? "HD" : "LX",
			c->devtype == 4 || c->devtype < 1 ? 1 : c->devtype, 0x51DE0000 | (c->devtype & 0xFF));
		break;
	case 1018: status(c, e); break;
	case 1031:
		for (i = n = 0, s[0] = 0; i < c->nclips && n < (int)sizeof s - 16; i++)
			n += sprintf(s + n, "%sID=%x", i ? "," : "", c->clips[i].id);
		buf(c, e, 1031, s, n);
		break;
	case 1025:
		txt(c, e, 1025, "LIGHTMODE=%02x,ZOOM=%x", c->light, c->zoom);
		if (!c->ready) { c->ready = 1; cmd(c, e, 300, 0, 0); }	/* the opening sequence ends with 1025 */
		break;
	case 1017: case 1024:
		snprintf(s, sizeof s, "%s", (char *)r->b);
		if (!config(c, s)) cmd(c, e, 1000, r->ev, 15);
		break;
	case 1001: case 203:
		if (c->rec && r->ev == 1001) { cmd(c, e, 1000, 1001, 4); break; }
		c->rec = 1; c->rec0 = c->counter;
		if (r->ev == 203) play(c, e, 0, c->counter, 0, 0);
		else status(c, e);
		break;
	case 1002:
		if (!c->rec) { cmd(c, e, 1000, 1002, 5); break; }
		c->rec = 0;
		if (c->play == 0) stop_play(c);
		if (c->mode == 2 && c->counter > c->rec0 && (k = add_clip(c, c->counter - c->rec0, cbtod(c, c->rec0), "", 0)))
			cmd(c, e, 2, k->id, 0);	/* camcorder mode: the recording is a new clip */
		status(c, e);
		break;
	case 1009:
		if (!a) play(c, e, 0, c->counter, 0, !c->rec);
		else if (a >= c->oldest && a <= c->counter) play(c, e, 20, a, 0, 0);
		else cmd(c, e, 1000, 1009, 12);
		break;
	case 1030:
		if (a >= c->oldest && a < b && b <= c->counter) play(c, e, 20, a, b, 0);
		else cmd(c, e, 1000, 1030, 12);
		break;
	case 1010:
		if (k && b >= 0 && b < k->dur) { c->pclip = a; play(c, e, 10, b, k->dur, 0); }
		else cmd(c, e, 1000, 1010, k ? 12 : 9);
		break;
	case 1011: stop_play(c); status(c, e); break;
	case 1005:
		if (a == 3 || a == 4) {
			c->dir = a == 3 ? 1 : 2;
			c->speed = b < 1 ? 2 : b > 16 ? 32 : 2 * b;
			if (c->play == 0 && a == 4) c->play = 20;
			pb106(c, e, 0);
		} else if (a == 6) {
			c->pos = b < 0 ? c->oldest : c->oldest + b > c->counter ? c->counter : c->oldest + b;
			if (c->play == 0) c->play = 20;
			frame(c, e, 20, c->pos, cbtod(c, c->pos));
			pb106(c, e, c->pos <= c->oldest ? 1 : c->pos >= c->counter ? 2 : 0);
		} else cmd(c, e, 1000, 1005, 24);
		break;
	case 1012:
		if (c->counter > c->oldest && a >= c->oldest && a <= c->counter) frame(c, e, 1012, a, cbtod(c, a));
		else cmd(c, e, 1000, 1012, 12);
		break;
	case 202:
		if (!k) break;
		img[0] = a >> 8; img[1] = a; img[2] = img[3] = 0;
		buf(c, e, 101, img, 4 + bmp(img + 4, a));
		break;
	case 208: if (k) buf(c, e, 110, img, bmp(img, a + b)); break;
	case 1013:
		if (k) buf(c, e, 1013, img, bmp(img, a + b));
		else cmd(c, e, 1000, 1013, 9);
		break;
	case 1019:
		if (c->rec) { cmd(c, e, 1000, 1019, 4); break; }
		c->oldest = c->counter;
		if (c->play == 20) stop_play(c);
		break;
	case 1004:	/* a range starting before the oldest buffered second: the part still held */
		if (r->n >= 9 && get32(r->b) < c->oldest) put32(r->b, c->oldest);
		if (r->n < 9) err = 24;
		else if (c->saving) err = 23;
		else if (get32(r->b) < c->oldest || get32(r->b) >= get32(r->b + 4) || get32(r->b + 4) > c->counter) err = 12;
		else if (c->nclips >= MAXCLIPS || (get32(r->b + 4) - get32(r->b)) * RATE > CARD - CBCAP * RATE - used_clip(c)) err = 13;
		if (err) { cmd(c, e, 1000, 1004, err); cmd(c, e, 2, 0, 0); break; }
		c->saving = 1; c->sv_prog = 0; c->sv_start = get32(r->b); c->sv_end = get32(r->b + 4);
		snprintf(c->sv_desc, sizeof c->sv_desc, "%s", (char *)r->b + 8);
		status(c, e);
		break;
	case 1020:
		if (a == 4 && c->saving) { c->saving = 0; status(c, e); }
		if (a == 14) c->dl_id = 0;
		break;
	case 1007:
		if (!a) txt(c, e, 1007, "ID=0,PROGRESS=%x", c->saving ? c->sv_prog : 0x64);
		else if (k) txt(c, e, 1007, "ID=%x,NAME=CLIP%04X,DESC=%s,TIME=%lx,DUR=%x,FRAME=1e,SIZE=%lx,RES=2,ATTR=%x",
			k->id, k->id, k->desc, k->t0, k->dur, k->dur * RATE, k->attr);
		else cmd(c, e, 1000, 1007, 9);
		break;
	case 1008:
		if (r->n > 7 && (k = find(c, get16(r->b))) && !memcmp(r->b + 2, "DESC=", 5))
			snprintf(k->desc, sizeof k->desc, "%s", (char *)r->b + 7);
		break;
	case 1014:	/* [id16][name]: the file goes to getFileDirCB's directory, named as HACK__suggestDownloadClipName does */
		k = r->n > 2 ? find(c, get16(r->b)) : NULL;
		c->dl_id = 0;
		n = r->n - 2;
		p = (char *)r->b + 2;
		if (n > 4 && p[n - 1] == '4' && tolower(p[n - 2]) == 'p' && tolower(p[n - 3]) == 'm' && p[n - 4] == '.') n -= 4;
		for (i = j = 0; i < n; i++)
			if (isalnum((unsigned char)p[i]) || p[i] == '-' || p[i] == '_' || p[i] == ' ') s[j++] = p[i];
		s[j] = 0;
		if (!k || getdir(c, e, (char *)c->dl_path, 512) <= 0) { buf(c, e, 1014, "", 0); break; }
		n = strlen(c->dl_path);
		snprintf(c->dl_path + n, sizeof c->dl_path - n, "/%s.mp4", s);
		c->dl_id = k->id; c->dl_prog = 0;
		txt(c, e, 4, "ID=%x,PERCENTAGE=0", k->id);
		break;
	case 1015:
		if (a == 0xFFFF || k) {
			if (a == 0xFFFF) c->nclips = 0;
			else memmove(k, k + 1, (c->clips + --c->nclips - k) * sizeof *k);
			if (c->play == 10 && (a == 0xFFFF || a == c->pclip)) stop_play(c);
			cmd(c, e, 1015, a, 0);
		} else { cmd(c, e, 1015, a, 9); cmd(c, e, 203, 1015, 9); }
		break;
	case 201: {	/* remove a local copy, only one this stand-in wrote */
		FILE *f = fopen((char *)r->b, "r");
		if (f) {
			n = fread(s, 1, strlen(MARK), f);
			fclose(f);
			if (n == (int)strlen(MARK) && !memcmp(s, MARK, n)) unlink((char *)r->b);
		}
		break;
	}
	case 205: if (k) k->attr = b; break;
	case 211:
		for (i = c->nclips - 1, n = 0; i >= 0 && n < a; i--, n++)
			if (c->clips[i].attr == b >> 16) c->clips[i].attr = b & 0xFFFF;
		break;
	case 0x8808: c->bcast = 1;	/* open broadcaster: acknowledged like the id setters and open viewer */
		/* fall through */
	case 0x8801: case 0x8803: case 0x8805: case 0x8807: buf(c, e, r->ev, r->b, r->n); break;
	case 0x880A: case 8193: c->bcast = 0; break;
	case 8192: c->bcast = 1; break;
	case 0x8405: c->diag = c->diag_left = b; break;
	default: break;	/* 1029, 100, 207, 216 and the other streaming calls: accepted, nothing to answer */
	}
}

/* Answers queued requests and due device seconds; one thread at a time, no lock held during callbacks. */
static void pump(chan_t *c, JNIEnv *e) {
	req_t *r;
	pthread_mutex_lock(&c->mu);
	if (c->busy) { pthread_mutex_unlock(&c->mu); return; }
	c->busy = 1; c->owner = pthread_self();
	while (c->open) {
		if ((r = c->head) && !(c->head = r->next)) c->tail = NULL;
		if (!r && now_ms() < c->next_tick) break;
		if (!r) c->next_tick += c->secms;
		pthread_mutex_unlock(&c->mu);
		if ((*e)->PushLocalFrame(e, 32) == 0) {
			if (r) handle(c, e, r);
			else tick(c, e);
			(*e)->PopLocalFrame(e, NULL);
		}
		free(r);
		pthread_mutex_lock(&c->mu);
	}
	c->busy = 0;
	pthread_cond_broadcast(&c->cv);
	pthread_mutex_unlock(&c->mu);
}

static void *worker(void *arg) {
	chan_t *c = arg;
	JNIEnv *e;
	JavaVMAttachArgs aa = { JNI_VERSION_1_6, "dallevio-stub", NULL };
	if ((*g_vm)->AttachCurrentThreadAsDaemon(g_vm, (void **)&e, &aa)) return NULL;
	pthread_mutex_lock(&c->mu);
	while (c->open) {
		if (!c->in_run) {	/* a thread inside run() answers instead */
			pthread_mutex_unlock(&c->mu);
			pump(c, e);
			pthread_mutex_lock(&c->mu);
		}
		if (c->open && (c->in_run || !c->head)) waitms(c, 20);
	}
	pthread_mutex_unlock(&c->mu);
	(*g_vm)->DetachCurrentThread(g_vm);
	return NULL;
}

static int post(JNIEnv *e, int h, int ev, int p0, int p1, jbyteArray arr, int n) {
	chan_t *c = get(h);
	req_t *r;
	if (!c || !c->open) return 1;
	r = calloc(1, sizeof *r + n + 9);
	r->ev = ev; r->p0 = p0; r->p1 = p1; r->n = n;
	if (n) (*e)->GetByteArrayRegion(e, arr, 0, n, (jbyte *)r->b);
	pthread_mutex_lock(&c->mu);
	if (!c->open) { pthread_mutex_unlock(&c->mu); free(r); return 1; }
	if (c->tail) c->tail->next = r;
	else c->head = r;
	c->tail = r;
	pthread_cond_broadcast(&c->cv);
	pthread_mutex_unlock(&c->mu);
	return 0;
}

static int prop(JNIEnv *e, const char *name, int def) {
	jclass s = (*e)->FindClass(e, "java/lang/System");
	jmethodID m = (*e)->GetStaticMethodID(e, s, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	jstring v = (*e)->CallStaticObjectMethod(e, s, m, (*e)->NewStringUTF(e, name));
	if (!chk(e) && v) {
		const char *u = (*e)->GetStringUTFChars(e, v, NULL);
		def = atoi(u);
		(*e)->ReleaseStringUTFChars(e, v, u);
	}
	return def;
}

static void shut(chan_t *c, JNIEnv *e) {
	int w;
	pthread_mutex_lock(&c->mu);
	if (!c->open) { pthread_mutex_unlock(&c->mu); return; }
	c->open = 0;
	while (c->head) { req_t *r = c->head; c->head = r->next; free(r); }
	c->tail = NULL;
	pthread_cond_broadcast(&c->cv);
	while (c->busy && !pthread_equal(c->owner, pthread_self())) pthread_cond_wait(&c->cv, &c->mu);
	w = c->has_worker;
	c->has_worker = 0;
	pthread_mutex_unlock(&c->mu);
	if (w && pthread_equal(c->worker, pthread_self())) pthread_detach(c->worker);
	else if (w) pthread_join(c->worker, NULL);
	stop_play(c);
	c->dl_id = c->bcast = 0;
	(*e)->DeleteGlobalRef(e, c->obj);
	c->obj = NULL;
}

/* ---- the streaming side, camera or not: channels of this process joined to one stream by the ids they set
 * (0x8803 broadcaster, 0x8805 viewer) get each other's text chat as the streaming server relays it:
 * a viewer's line goes to the broadcaster (0x4103) and the other viewers (0x4104), the broadcaster's to the viewers;
 * a viewer's audio comment (0x4114, fragment type frag: 1 first, 2 middle, 3 last) goes to the broadcaster as
 * 0x4115 (start) before the first fragment, each fragment's bytes as 0x4116 and the whole comment as 0x410C after the last;
 * when the broadcaster closes (0x880A) its viewers get the stop-streaming event 0x8124 with the stream id ---- */
static void media(JNIEnv *e, chan_t *c, int ev, const unsigned char *b, int n, int frag) {
	chan_t *to[MAXCH];
	int ids[MAXCH], k = 0, i, acn = 0;
	unsigned char end[16], *ac = NULL;
	jobject o;
	pthread_mutex_lock(&g_mu);
	if (ev == 0x8803 || ev == 0x8805) {
		unsigned char *sid = ev == 0x8803 ? c->bsid : c->vsid;
		memset(sid, 0, 16);
		memcpy(sid, b, n < 16 ? n : 16);
		*(ev == 0x8803 ? &c->bset : &c->vset) = 1;
	} else if (ev == 0x8809 || ev == 0x880A) {
		for (i = 0; ev == 0x880A && c->bset && i < MAXCH; i++)
			if (chans[i].used && &chans[i] != c && chans[i].vset && !memcmp(chans[i].vsid, c->bsid, 16)) { to[k] = &chans[i]; ids[k++] = 0x8124; }
		memcpy(end, c->bsid, 16);
		b = end; n = 16;
		*(ev == 0x880A ? &c->bset : &c->vset) = 0;
	} else if ((ev == 0x4103 && c->bset) || (ev == 0x4104 && c->vset)) {
		const unsigned char *sid = ev == 0x4103 ? c->bsid : c->vsid;
		for (i = 0; i < MAXCH; i++) {
			chan_t *x = &chans[i];
			if (!x->used || x == c) continue;
			if (x->vset && !memcmp(x->vsid, sid, 16)) { to[k] = x; ids[k++] = 0x4104; }
			else if (ev == 0x4104 && x->bset && !memcmp(x->bsid, sid, 16)) { to[k] = x; ids[k++] = 0x4103; }
		}
	} else if (ev == 0x4114 && c->vset) {
		for (i = 0; i < MAXCH; i++)
			if (chans[i].used && &chans[i] != c && chans[i].bset && !memcmp(chans[i].bsid, c->vsid, 16)) { to[k] = &chans[i]; ids[k++] = 0x4116; }
		if (frag == 1) c->acn = 0;
		if (n && (ac = realloc(c->ac, c->acn + n))) { memcpy(ac + c->acn, b, n); c->ac = ac; c->acn += n; }
		ac = NULL;
		if (frag == 3) { ac = c->ac; acn = c->acn; c->ac = NULL; c->acn = 0; }
	}
	pthread_mutex_unlock(&g_mu);
	for (i = 0; i < k; i++) {
		if (!(o = (*e)->NewLocalRef(e, to[i]->weak))) continue;
		if (ids[i] == 0x4116 && frag == 1) { (*e)->CallIntMethod(e, o, to[i]->onCmd, 0x4115, 0, 0); chk(e); }
		(*e)->CallIntMethod(e, o, to[i]->onBuf, ids[i], (*e)->NewDirectByteBuffer(e, (void *)b, n), n);
		chk(e);
		if (ids[i] == 0x4116 && frag == 3) { (*e)->CallIntMethod(e, o, to[i]->onBuf, 0x410C, (*e)->NewDirectByteBuffer(e, ac, acn), acn); chk(e); }
		(*e)->DeleteLocalRef(e, o);
	}
	free(ac);
}

/* ---- JNI surface of ChannelAdapter ---- */
JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) { g_vm = vm; return JNI_VERSION_1_6; }

JNIEXPORT jint JNICALL FN(initJNI)(JNIEnv *e, jobject self, jobject obj) {
	jclass k = (*e)->GetObjectClass(e, obj);
	chan_t *c;
	int i, n;
	pthread_mutex_lock(&g_mu);
	for (i = 0; i < MAXCH; i++)
		if (!chans[i].used || (!chans[i].open && (*e)->IsSameObject(e, chans[i].weak, NULL))) break;
	if (i == MAXCH) { pthread_mutex_unlock(&g_mu); return 0; }
	c = &chans[i];
	if (!c->inited) { pthread_mutex_init(&c->mu, NULL); pthread_cond_init(&c->cv, NULL); c->inited = 1; }
	if (c->used) (*e)->DeleteWeakGlobalRef(e, c->weak);
	memset(&c->used, 0, sizeof *c - offsetof(chan_t, used));
	c->used = 1;
	pthread_mutex_unlock(&g_mu);
	c->weak = (*e)->NewWeakGlobalRef(e, obj);
	c->onCmd = (*e)->GetMethodID(e, k, "OnCommand", "(III)I");
	c->onBuf = (*e)->GetMethodID(e, k, "OnBufferCommand", "(ILjava/nio/ByteBuffer;I)I");
	c->onTod = (*e)->GetMethodID(e, k, "OnBufferCommandTod", "(ILjava/nio/ByteBuffer;IIIII)I");
	c->getDir = (*e)->GetMethodID(e, k, "getFileDirCB", "([BI)I");
	if (!c->onCmd || !c->onBuf || !c->onTod || !c->getDir) return 0;
	if ((c->secms = prop(e, "dallevio.stub.secondMs", 1000)) <= 0) c->secms = 1000;
	c->storage = prop(e, "dallevio.stub.storage", 9);
	c->clock0 = c->set_at = time(NULL);
	c->mode = 1; c->quality = 2; c->light = 1; c->next_id = 1;
	stop_play(c);
	for (n = prop(e, "dallevio.stub.clips", 0), i = 0; i < n; i++) add_clip(c, 30, c->clock0 - (n - i) * 3600L, "", 0);
	return (int)(c - chans) + 1;
}

JNIEXPORT jint JNICALL FN(open)(JNIEnv *e, jobject self, jint h, jint devtype, jstring name, jint fd) {
	chan_t *c = get(h);
	if (!c) return 1;
	pthread_mutex_lock(&c->mu);
	c->devtype = devtype;
	c->ready = 0;	/* an open of an open channel starts a new opening sequence */
	if (!c->open) {
		c->obj = (*e)->NewGlobalRef(e, self);
		c->open = 1;
		c->next_tick = now_ms() + c->secms;
		c->has_worker = !pthread_create(&c->worker, NULL, worker, c);
	}
	pthread_mutex_unlock(&c->mu);
	return 0;
}

JNIEXPORT jint JNICALL FN(close)(JNIEnv *e, jobject self, jint h) { chan_t *c = get(h); if (c) shut(c, e); return !c; }

JNIEXPORT jint JNICALL FN(closeJNI)(JNIEnv *e, jobject self, jint h) {
	chan_t *c = get(h);
	if (!c) return 1;
	shut(c, e);
	pthread_mutex_lock(&g_mu);
	(*e)->DeleteWeakGlobalRef(e, c->weak);
	c->used = 0;
	pthread_mutex_unlock(&g_mu);
	return 0;
}

/* Answers on the calling (channel) thread until the channel closes or the thread is interrupted. */
JNIEXPORT jint JNICALL FN(run)(JNIEnv *e, jobject self, jint h) {
	chan_t *c = get(h);
	jclass t = (*e)->FindClass(e, "java/lang/Thread");
	jmethodID intr = (*e)->GetMethodID(e, t, "isInterrupted", "()Z");
	jobject th = (*e)->CallStaticObjectMethod(e, t, (*e)->GetStaticMethodID(e, t, "currentThread", "()Ljava/lang/Thread;"));
	/* btChannel's ChannelThread sets fShouldExit before its interrupt, which a callback may swallow (a prefs commit) */
	jfieldID quit = th ? (*e)->GetFieldID(e, (*e)->GetObjectClass(e, th), "fShouldExit", "Z") : NULL;
	int go;
	if (!quit) (*e)->ExceptionClear(e);
	go = !chk(e);
	if (!c) return 1;
	pthread_mutex_lock(&c->mu);
	c->in_run++;
	pthread_mutex_unlock(&c->mu);
	while (go) {
		pump(c, e);
		if ((*e)->CallBooleanMethod(e, th, intr) || (quit && (*e)->GetBooleanField(e, th, quit)) || chk(e)) break;
		pthread_mutex_lock(&c->mu);
		if ((go = c->open) && !c->head) waitms(c, 20);
		pthread_mutex_unlock(&c->mu);
	}
	pthread_mutex_lock(&c->mu);
	c->in_run--;
	pthread_cond_broadcast(&c->cv);
	pthread_mutex_unlock(&c->mu);
	return 0;
}

JNIEXPORT jint JNICALL FN(OnEvent)(JNIEnv *e, jobject self, jint h, jint ev, jint p0, jint p1) {
	if ((ev == 0x8809 || ev == 0x880A) && get(h)) media(e, get(h), ev, NULL, 0, 0);
	return post(e, h, ev, p0, p1, NULL, 0);
}

JNIEXPORT jint JNICALL FN(OnLimitEvent)(JNIEnv *e, jobject self, jint h, jint ev, jint p0, jint p1, jint p2, jint limit) {
	return post(e, h, ev, p0, p1, NULL, 0);	/* the overtaking limit matters to a radio link only */
}

JNIEXPORT jint JNICALL FN(OnBufferEvent)(JNIEnv *e, jobject self, jint h, jint ev, jbyteArray arr, jint len) {
	chan_t *c = get(h);
	int n = arr ? (*e)->GetArrayLength(e, arr) : 0, l = ev == 0x4114 ? len & 0xFFFF : len;	/* audio comment: (frag<<16)|len */
	if (l < n) n = l < 0 ? 0 : l;
	if (c && arr && (ev == 0x8803 || ev == 0x8805 || ev == 0x4103 || ev == 0x4104 || ev == 0x4114)) {
		jbyte *b = (*e)->GetByteArrayElements(e, arr, NULL);
		media(e, c, ev, (unsigned char *)b, n, len >> 16);
		(*e)->ReleaseByteArrayElements(e, arr, b, JNI_ABORT);
		if (!c->open) return 0;
	}
	if (ev == 34848 || ev == 34849) {	/* raw broadcast video / audio: counted for the network statistics */
		if (!c || !c->open) return 1;
		pthread_mutex_lock(&c->mu);
		c->bytes += n;
		c->frames += ev == 34848;
		pthread_mutex_unlock(&c->mu);
		return 0;
	}
	return post(e, h, ev, len >> 16, len, arr, n);
}

JNIEXPORT jint JNICALL FN(myNativeRender)(JNIEnv *e, jobject self, jint h, jint r) { return 0; }

JNIEXPORT jint JNICALL FN(myNativeDestroyTextures)(JNIEnv *e, jobject self, jint h, jint r) { return 0; }

JNIEXPORT jint JNICALL FN(getMyRenderer)(JNIEnv *e, jobject self, jint h) { static int n; return __sync_add_and_fetch(&n, 1); }
