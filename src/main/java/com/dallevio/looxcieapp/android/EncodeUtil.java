/*
 * Builds login credentials from SHA-1 hashes and Base64, and also has its own Base64 encoder for
 * raw bytes. getEncodedMessage and encodeBase64 both hash with MessageDigest, encode the result
 * with Base64Coder, and wrap any failure in a SignatureException. encode works without Base64Coder
 * and adds '=' padding itself.
 */
package com.dallevio.looxcieapp.android;

import com.dallevio.looxcieapp.android.util.Base64Coder;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.SignatureException;

public class EncodeUtil {

	  /**
	   * Returns {nonce, credential}. The nonce is Base64(SHA-1 of 16 random bytes), and the
	   * credential is Base64(SHA-1 of timestamp, then nonce, then Base64(SHA-1 of password))). A
	   * null server_timestamp reaches the catch block and is rethrown as a SignatureException.
	   */
	  public static String[] getEncodedMessage(String userid, String password, String server_timestamp) throws SignatureException {

	    int cnt;
	    byte[] rr = new byte[16];
	    String[] values = new String[2];

	    if(userid == null ||password == null)
	    {
	    	values[0] = "";
	        values[1] = "";
	        // With a null userid or password, nothing is hashed and both entries are returned
	        // empty.
	        return values;
	    }

	    try {

	    	SecureRandom rand = new SecureRandom();
	      	for (cnt=0; cnt<16; cnt++)
	      		rr[cnt] = (byte)rand.nextLong();

	      	// nonce = base64Encode(sha1hash(random_bytes))
	      	MessageDigest md = MessageDigest.getInstance("SHA1");
	      	md.reset();
	      	md.update(rr);
	    	String nonce = new String(Base64Coder.encode(md.digest(), 0, 20));

	    	md.reset();
	    	md.update(password.getBytes());

	    	String postfix = new String( Base64Coder.encode(md.digest(), 0, 20));

	    	md.reset();
	    	md.update(server_timestamp.getBytes());
	    	md.update(nonce.getBytes());
	    	md.update(postfix.getBytes());

	    	String user_credential = new String( Base64Coder.encode(md.digest(), 0, 20));

	    	values[0] = nonce;
	    	values[1] = user_credential;
	    	return values;

	    } catch (Exception e) {
	      throw new SignatureException("Failed to generate HMAC : " + e.getMessage());
	    }

	  }


	//Calculates the base64 format for the SHA-1 hash of the input
	public static String encodeBase64(String pass) throws SignatureException {


	    try {

	    	MessageDigest md = MessageDigest.getInstance("SHA1");

	      	md.reset();
	      	md.update(pass.getBytes());
	      	String result = new String(Base64Coder.encode(md.digest(), 0, 20));

	      	return result;

	    } catch (Exception e) {
	      throw new SignatureException("Failed to generate HMAC : " + e.getMessage());
	    }

	  }


	private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

	public static String encode(byte[] z) {
	        char[] a = ALPHABET;
	        // Each 3 input bytes become 4 characters, rounded up; for 5 bytes the result has
	        // (5+2)/3*4 = 8 characters.
	        char[] c = new char[(z.length + 2) / 3 * 4];
	        int n = 0;
	        int u = z.length;

	        // missing trailing bytes are treated as zero, then replaced by padding below
	        for (int i = 0; i < u;) {
	            int b0 = z[i++] & 0xFF;
	            int b1 = i < u ? z[i++] & 0xFF : 0;
	            int b2 = i < u ? z[i++] & 0xFF : 0;
	            c[n++] = a[b0 >> 2];
	            c[n++] = a[((b0 << 4) | (b1 >> 4)) & 0x3F];
	            c[n++] = a[((b1 << 2) | (b2 >> 6)) & 0x3F];
	            c[n++] = a[b2 & 0x3F];
	        }
	        // Overwrites the characters that came from zero-filled bytes. For 1 byte (u%3 == 1)
	        // the last two characters become "==", and for 2 bytes the last one becomes "=".
	        switch (u % 3) {
	            case 1:
	                c[--n] = '=';
	                // fall through
	            case 2:
	                c[--n] = '=';
	                break;
	        }
	        return new String(c);
	    }



}
