/*
 * Abstract base that bridges Java and the native dallevio library, which the static initializer
 * loads when the class is first initialized. initJNI receives this adapter and returns an int
 * handle held in HLOOXCIE_CHANNEL, and every other native call is passed that handle. The usual
 * order is initialize, openChannel, runChannel and event calls, then closeChannel and finally
 * releaseChannel. releaseChannel zeros the handle so a later initialize can create a new one.
 * Subclasses supply I/O and command handling through the abstract read, write, getFileDir and On*
 * methods, which the readCB, writeCB and getFileDirCB methods forward to. The constants define
 * command, event, error and hardware codes.
 */
package com.dallevio.looxcieapp.android.channel;

import com.dallevio.looxcieapp.android.logging.LOG;

import java.nio.ByteBuffer;

/*
 * This class provides jni wrapper for dallevio.
 * Here is the major jni functionalities
 * 1. Load dallevio so
 * 2. initialize, open, close,
 * 3. onChannelbufferEvent, onChannelevent etc..,
 */
public abstract class ChannelAdapter {

    /* Command priorities */
    public final static int COMMAND_PRIORITY_HIGH = 0x10;
    /**
     * The three priorities are distinct single bits: 16, 32 and 64.
     */
    public final static int COMMAND_PRIORITY_NORMAL = 0x20;
    public final static int COMMAND_PRIORITY_LOW = 0x40;

    /* Resolutions */
    public static final int AUTO = 0;
    /**
     * AUTO is 0, so a zero resolution value means automatic.
     */
    public static final int QVGA = 1;
    public static final int HVGA = 2;

    /* Dallevio commands */
    public static final int DALLEVIO_CMD_VIDEO_LIVE = 0;
    /**
     * Each video/audio pair differs by one, with video even and audio odd: 0/1 live, 10/11 clip,
     * 20/21 playback, 30/31 streaming.
     */
    public static final int DALLEVIO_CMD_AUDIO_LIVE = 1;
    public static final int DALLEVIO_CMD_NEWCLIP = 2;
    public static final int DALLEVIO_CMD_CLIPPROGRESS = 4;
    public static final int DALLEVIO_CMD_VIDEO_PLAYBACK = 20;
    public static final int DALLEVIO_CMD_AUDIO_PLAYBACK = 21;
    public static final int DALLEVIO_CMD_VIDEO_CLIP = 10;
    public static final int DALLEVIO_CMD_AUDIO_CLIP = 11;
    public static final int DALLEVIO_CMD_VIDEO_STREAMING = 30;
    public static final int DALLEVIO_CMD_AUDIO_STREAMING = 31;

    /**
     * These codes are not in value order: GETCLIPFRAME2 is 110, below AVSYNC_AUDSTOP at 111.
     */
    public static final int DALLEVIO_CMD_TIMER = 100;
    public static final int DALLEVIO_CMD_THUMBNAIL = 101;
    public static final int DALLEVIO_CMD_CLIPTOSHARE = 103;
    public static final int DALLEVIO_CMD_GETCLIPSET = 104;

    public static final int DALLEVIO_CMD_CBCLIPPLAYBACKCHANGE = 106;
    public static final int DALLEVIO_CMD_AVSYNC_START = 107;
    public static final int DALLEVIO_CMD_AVSYNC_AUDSTART = 108;
    public static final int DALLEVIO_CMD_AVSYNC_VIDSYNC = 109;
    public static final int DALLEVIO_CMD_AVSYNC_AUDSTOP = 111;
    public static final int DALLEVIO_CMD_GETCLIPFRAME2 = 110;
    public static final int DALLEVIO_CMD_AUDIO_FREQ = 216;
    public static final int DALLEVIO_CMD_CHANGECLIPATTR = 112;
    public static final int DALLEVIO_CMD_GET_HS_FEATURES = 212;
    /**
     * HD_ACTIVE and HD_INACTIVE are consecutive (214, 215), next to GET_HS_FEATURES at 212.
     */
    public static final int DALLEVIO_CMD_HD_ACTIVE = 214;

    public static final int DALLEVIO_CMD_HD_INACTIVE = 215;

    /**
     * DATA (0) equals DALLEVIO_CMD_VIDEO_LIVE, and TIMER (100) equals DALLEVIO_CMD_TIMER.
     */
    public static final int DALLEVIO_EVT_DATA = 0;
    public static final int DALLEVIO_EVT_TIMER = 100;
    public static final int DALLEVIO_EVT_CBEND = 102;
    public static final int DALLEVIO_EVT_GETCLIPS = 200;
    public static final int DALLEVIO_EVT_RMLOCCLIP = 201;
    public static final int DALLEVIO_EVT_THUMBNAIL = 202;
    public static final int DALLEVIO_EVT_OPENPLAY = 203;
    public static final int DALLEVIO_EVT_STOPCLOSE = 204;
    public static final int DALLEVIO_EVT_SETCLIPATTR = 205;
    public static final int DALLEVIO_EVT_GETCLIPSET = 206;
    public static final int DALLEVIO_EVT_AVSYNC_NEXTFRAME = 207;
    public static final int DALLEVIO_EVT_GETCLIPFRAME2 = 208;
    /**
     * Broadcast and viewer events take 0x2000 through 0x2003 (8192 to 8195), well above the other
     * event codes.
     */
    public static final int DALLEVIO_EVT_STARTBROADCAST = 0x2000;
    public static final int DALLEVIO_EVT_STOPBROADCAST = 0x2001;
    public static final int DALLEVIO_EVT_STARTVIEWER = 0x2002;
    public static final int DALLEVIO_EVT_STOPVIEWER = 0x2003;
    public static final int DALLEVIO_EVT_CHANGECLIPATTR = 211;
    /**
     * Command and event numbers share values: GET_HS_FEATURES is 212 in both, and 0x00d8 below is
     * 216, the same as DALLEVIO_CMD_AUDIO_FREQ. A code alone does not say which kind it is.
     */
    public static final int DALLEVIO_EVT_GET_HS_FEATURES = 212;
    public static final int DALLEVIO_EVT_SETWIFIADDR = 0x00d8;

    /**
     * Initialization result codes: positive for success, negative for error.
     */
    public static final int CCA_INIT_SUCCESS = 1;
    public static final int CCA_INIT_ERROR = -1;

    /**
     * These reuse event values: BADPACKET 200 matches EVT_GETCLIPS, CHANNELREADY 202 matches
     * EVT_THUMBNAIL, and FAILMESSAGE 203 matches EVT_OPENPLAY.
     */
    public static final int DALLEVIO_CMD_BADPACKET = 200;
    public static final int DALLEVIO_CMD_CHANNELREADY = 202;
    public static final int DALLEVIO_CMD_FAILMESSAGE = 203;
    public static final int DALLEVIO_CMD_INITIALIZED = 300;

    /* CCA Error defines */
    public static final int DALLEVIO_ERR_CORRUPT = -2;
    /**
     * Only CORRUPT and MEMORY are negative. The positive codes run without gaps from 1 to 24, and
     * CONTINUE (1) has the same value as DALLEVIO_FAIL.
     */
    public static final int DALLEVIO_ERR_MEMORY = -1;
    public static final int DALLEVIO_ERR_CONTINUE = 1;
    public static final int DALLEVIO_ERR_UNKNOWN = 2;
    public static final int DALLEVIO_ERR_ACCESSDENIED = 3;
    public static final int DALLEVIO_ERR_RECORDINGINPROGRESS = 4;
    public static final int DALLEVIO_ERR_NOTRECORDING = 5;
    public static final int DALLEVIO_ERR_PLAYINGINPROGRESS = 6;
    public static final int DALLEVIO_ERR_NOTPLAYING = 7;
    public static final int DALLEVIO_ERR_NOMORECLIPS = 8;
    public static final int DALLEVIO_ERR_CLIPNOTFOUND = 9;
    public static final int DALLEVIO_ERR_CLIPINFOERROR = 10;
    public static final int DALLEVIO_ERR_INVALIDCLIPINFO = 11;
    public static final int DALLEVIO_ERR_OFFSETOUTOFBOUNDS = 12;
    public static final int DALLEVIO_ERR_INSUFFICIENT_STORAGE = 13;
    public static final int DALLEVIO_ERR_CONFIG_ERROR = 14;
    public static final int DALLEVIO_ERR_INVALIDCONFIGURATION = 15;
    public static final int DALLEVIO_ERR_NOTDOWNLOADING = 16;
    public static final int DALLEVIO_ERR_STATUSERROR = 17;
    public static final int DALLEVIO_ERR_NODATA = 18;
    public static final int DALLEVIO_ERR_NOTSAVING = 19;
    public static final int DALLEVIO_ERR_FILETRANSFERERROR = 20;
    public static final int DALLEVIO_ERR_UNEXPECTEDCOMMAND = 21;
    public static final int DALLEVIO_ERR_DATAREADERROR = 22;
    public static final int DALLEVIO_ERR_SAVEINPROGRESS = 23;
    public static final int DALLEVIO_ERR_INVALIDCOMMAND = 24;

    /**
     * Same value as DALLEVIO_ERR_NOTPLAYING.
     */
    public static final int DALLEVIO_USERNAME_NOT_AVAILABLE = 7;

    /* Dallevio HW specific defines */
    public static final int DALLEVIO_UNDEFINED = -1;
    /**
     * Hardware types. YugiXmlParser uses DALLEVIO_HD (4) to pick the I..K firmware entry and to
     * compare only the corelogic version.
     */
    public static final int DALLEVIO_NONE = 0;
    public static final int DALLEVIO_LX1 = 1;
    public static final int DALLEVIO_LX2 = 2;
    public static final int DALLEVIO_LX3 = 3;
    public static final int DALLEVIO_HD = 4;

    /* Dallevio HD Specific Defines */
    public static final int DALLEVIO_HS_BEGIN = 1000;
    /**
     * Headset operations sit strictly between HS_BEGIN (1000) and HS_END (1034). The values 1027
     * and 1033 have no constant.
     */
    public static final int DALLEVIO_HS_STARTRECORDING = 1001;
    public static final int DALLEVIO_HS_STOPRECORDING = 1002;
    public static final int DALLEVIO_HS_ZOOM = 1003;
    public static final int DALLEVIO_HS_SAVECLIP = 1004;
    public static final int DALLEVIO_HS_JUMPCBORCLIP = 1005;
    public static final int DALLEVIO_HS_GETCLIP = 1006;
    public static final int DALLEVIO_HS_GETCLIPINFO = 1007;
    public static final int DALLEVIO_HS_SETCLIPINFO = 1008;
    public static final int DALLEVIO_HS_PLAYCLIPCB = 1009;
    public static final int DALLEVIO_HS_PLAYCLIPFILE = 1010;
    public static final int DALLEVIO_HS_STOPPLAY = 1011;
    public static final int DALLEVIO_HS_GETFRAMECB = 1012;
    public static final int DALLEVIO_HS_GETFRAMEFILE = 1013;
    public static final int DALLEVIO_HS_DOWNLOADCLIP = 1014;
    public static final int DALLEVIO_HS_DELETECLIP = 1015;
    public static final int DALLEVIO_HS_GETCONFIGURATION = 1016;
    public static final int DALLEVIO_HS_SETCONFIGURATION = 1017;
    public static final int DALLEVIO_HS_GETSTATUS = 1018;
    public static final int DALLEVIO_HS_ERASECB = 1019;
    public static final int DALLEVIO_HS_ABORT = 1020;
    public static final int DALLEVIO_HS_SETTIME = 1021;
    public static final int DALLEVIO_HS_GETSTORAGESPACE = 1022;
    public static final int DALLEVIO_HS_CONSOLEPRINTF = 1023;
    public static final int DALLEVIO_HS_SETCAMPARAMS = 1024;
    public static final int DALLEVIO_HS_GETCAMPARAMS = 1025;
    public static final int DALLEVIO_HS_GETSYSTEMINFO = 1026;
    public static final int DALLEVIO_HS_GETFRAMEATTRIB = 1028;
    public static final int DALLEVIO_HS_PHONEPARAMS = 1029;
    public static final int DALLEVIO_HS_PLAYCBSEGMENT = 1030;
    public static final int DALLEVIO_HS_GETCLIPLIST = 1031;
    public static final int DALLEVIO_HS_GETCLIPCHUNK = 1032;
    public static final int DALLEVIO_HS_END = 1034;

    /* CCAErrorNumber */
    public static final int DALLEVIO_SUCCESS = 0;
    /**
     * Zero means success here, unlike CCA_INIT_SUCCESS, which is 1.
     */
    public static final int DALLEVIO_FAIL = 1;

    /* Loading Dallevio Library */
    static {
        // Runs once, at class initialization. If the library cannot be loaded, System.loadLibrary
        // throws UnsatisfiedLinkError and the class cannot be used.
        System.loadLibrary("dallevio");
    }

    /**
     * readCB forwards its two length arguments here unchanged.
     */
    protected abstract int read(byte[] buffer, int len0, int len1);

    protected abstract int write(byte[] buffer, int len);

    protected abstract int getFileDir(byte[] buffer, int len);

    /**
     * OnCommand and the two buffer variants carry command or event ids to the subclass; the return
     * value is decided by the implementation.
     */
    protected abstract int OnCommand(int command, int event_id, int length);

    protected abstract int OnBufferCommand(int command, ByteBuffer buffer, int length);

    protected abstract int OnBufferCommandTod(int command_id, ByteBuffer buffer, int length, int light, int tod, int streamType, int audioQuality);

    /**
     * Native channel handle; 0 means no channel exists. It is set by initialize and cleared by
     * releaseChannel.
     */
    private int HLOOXCIE_CHANNEL = 0;

    /* Native methods */

    private native int initJNI(Object obj);

    /**
     * openChannel passes its isUSB argument into this fd parameter.
     */
    private native int open(int pIC, int devtype, String devName, int fd);

    private native int close(int pIC);

    /**
     * closeJNI frees the native channel, while close only closes the camera on it. That is why
     * releaseChannel, not closeChannel, resets the handle.
     */
    private native int closeJNI(int pIC);

    private native int run(int pIC);

    private native int OnEvent(int pIC, int event_id, int param0, int param1);

    private native int OnLimitEvent(int pIC, int event_id, int param0, int param1, int param2, int limit);

    private native int OnBufferEvent(int pIC, int event_id, byte[] param0, int param1);

    private native int myNativeRender(int pIC, int renderer);

    private native int myNativeDestroyTextures(int pIC, int renderer);

    private native int getMyRenderer(int pIC);

    /* Initializing the JNI stuffs */

    protected void initialize() throws ChannelException {
        LOG.D("*** Initialize JNI ***");
        // Calls initJNI only when no handle exists, so calling initialize again keeps the current
        // channel.
        if (HLOOXCIE_CHANNEL == 0) {
            LOG.D("Calling Init JNI on Thread: " + Thread.currentThread().getName());
            HLOOXCIE_CHANNEL = initJNI(this);
        }
        // initJNI returning 0 means failure, and this check leaves the handle at 0 for a retry.
        if (HLOOXCIE_CHANNEL == 0) {
            LOG.D("Calling initJNI Failed");
            throw new ChannelException("initJNI Failed");
        }
    }

    /* Open camera method */
    protected int openChannel(int devType, String fileName, int isUSB) {
        // Like every wrapper below, it passes the current handle, which is 0 if initialize has not
        // succeeded.
        return open(HLOOXCIE_CHANNEL, devType, fileName, isUSB);
    }

    /* Close dallevio camera */
    protected int closeChannel() {
        return close(HLOOXCIE_CHANNEL);
    }

    /* Free the native channel once the adapter is done with; the handle is cleared */
    protected void releaseChannel() {
        // The handle is zeroed after closeJNI, so later wrapper calls pass 0 and initialize will
        // create a fresh channel.
        closeJNI(HLOOXCIE_CHANNEL);
        HLOOXCIE_CHANNEL = 0;
    }

    protected int interruptChannel() {
        // Makes no native call and always reports 0. Subclasses can override it.
        return 0;
    }

    /* Run dallevio camera */
    protected int runChannel() {
        return run(HLOOXCIE_CHANNEL);
    }

    public int onChannelEvent(int event_id, int param0, int param1) {
        // Public entry for sending an event with two int parameters into the native channel.
        return OnEvent(HLOOXCIE_CHANNEL, event_id, param0, param1);
    }

    public int onChannelLimitEvent(int event_id, int param0, int param1, int param2, int limit) {
        // Like onChannelEvent, but with a third parameter and a limit value passed to native
        // OnLimitEvent.
        return OnLimitEvent(HLOOXCIE_CHANNEL, event_id, param0, param1, param2, limit);
    }

    public int onChannelBufferEvent(int event_id, byte[] sendbuffer, int len) {
        // Sends a byte array with its length to native OnBufferEvent.
        return OnBufferEvent(HLOOXCIE_CHANNEL, event_id, sendbuffer, len);
    }

    /**
     * The CB methods only forward to the subclass's abstract read, getFileDir and write, keeping
     * their arguments and results unchanged.
     */
    protected int readCB(byte[] buf, int len0, int len1) {
        return read(buf, len0, len1);
    }

    protected int getFileDirCB(byte[] buf, int len0) {
        return getFileDir(buf, len0);
    }

    protected int writeCB(byte[] buf, int len) {
        return write(buf, len);
    }

    /**
     * The renderer address is passed to native code as an int together with the channel handle.
     */
    public int RenderGLImage(int normal_renderer_addr) {
        LOG.D("Calling myNativeRender");
        return myNativeRender(HLOOXCIE_CHANNEL, normal_renderer_addr);
    }

    public int getMyRenderer() {
        LOG.D("Calling getMyRenderer");
        return getMyRenderer(HLOOXCIE_CHANNEL);
    }

    /**
     * Pairs with RenderGLImage: it takes the same renderer address so native code can release that
     * renderer's textures.
     */
    public int DestroyGLTextures(int normal_renderer_addr) {
        LOG.D("Calling myNativeDestroyTextures");
        return myNativeDestroyTextures(HLOOXCIE_CHANNEL, normal_renderer_addr);
    }
}
