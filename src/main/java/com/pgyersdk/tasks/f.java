/*
 * Reads the complete body of an HttpURLConnection response into one String on the calling thread.
 * The class is an abstract AsyncTask yielding a String, so subclasses must supply doInBackground
 * and can use the static helper there.
 */
package com.pgyersdk.tasks;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

/**
 * 用于获取服务端的通过 {@link java.net.HttpURLConnection} 发送请求的返回值
 */
public abstract class f extends AsyncTask<Object, Integer, String> {
	
	/**
	 * InputStream to String 
	 */
	private static String a(InputStream inputStream) {
        // Lines are rejoined with "\n" whatever their original ending, so non-empty output always
        // ends in a newline. A read error returns the text gathered so far.
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream), 1024);
        StringBuilder sb = new StringBuilder();

        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

	public static String a(HttpURLConnection urlConnection) throws IOException {
		
		BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
	
		String result = a(in);
	
		in.close();		
		
		return result;
	}
}
