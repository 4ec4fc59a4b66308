// Stand-in (test side) for another Android phone running this app, as the source phone: it serves
// the app's own OBEX server on each connection the app opens to it.
package com.lorritor.standin;

import android.os.Handler;
import android.os.Looper;

import com.lorritor.fdbtserver.ObexServerHandler;

import org.robolectric.RuntimeEnvironment;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.obex.ObexTransport;
import javax.obex.ServerSession;

/**
 * Stands in for another Android phone running this app, as the source phone: the app's own OBEX
 * server (fdbtserver's ObexServerHandler in a javax.obex ServerSession) runs in this Robolectric
 * host on the streams of each RFCOMM connection that the app opens to the phone's service
 * (OldPhone.VENDOR), both the query's x-bt/info and the read thread's data requests.
 * Robolectric has one process and one content resolver, so "that side's providers" are the very
 * providers of this device (DeviceProviders): the serving side's datasource readers read the rows
 * the test put there, and a record the reading side pulls is written back beside them as a new row
 * under the account picked on the data-type screen. The app's code is left as it is.
 */
public class AndroidPhone {

	/** The response code of every packet the server sent, in order. */
	public static final List<Integer> answers = new ArrayList<Integer>();

	/** Opens the server's session on one connection; it serves on its own thread until the app closes it. */
	static void serve(final InputStream fromApp, final OutputStream toApp) throws IOException {
		final OutputStream watched = new FilterOutputStream(toApp) {
			/* bytes still to come of the packet being sent, and its length's bytes read so far */
			private int left = 0;
			private int lengthBytes = 0;
			private int length = 0;

			@Override
			public void write(int b) throws IOException {
				out.write(b);
				b &= 0xFF;
				if (lengthBytes == 0 && left == 0) {
					synchronized (answers) {
						answers.add(b);
					}
					lengthBytes = 2;
					length = 0;
				} else if (lengthBytes > 0) {
					length = (length << 8) | b;
					if (--lengthBytes == 0) {
						left = length - 3;
					}
				} else {
					left--;
				}
			}
		};
		new ServerSession(new ObexTransport() {
			public void close() throws IOException {
				fromApp.close();
				toApp.close();
			}

			public InputStream openInputStream() {
				return fromApp;
			}

			public OutputStream openOutputStream() {
				return watched;
			}
		}, new ObexServerHandler(new Handler(Looper.getMainLooper()), RuntimeEnvironment.getApplication()));
	}

	public static void clear() {
		synchronized (answers) {
			answers.clear();
		}
	}
}
