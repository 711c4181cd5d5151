/*
 * Serves a single image over plain HTTP from a background thread: Start binds a server socket on
 * the given port and loops forever accepting connections, reads each request's header lines up to
 * the blank line, then answers 200 with a JPEG body. The body source is chosen per request: a
 * drawable given to setDrawable, else a bitmap given to setBitmap, each compressed to JPEG at
 * quality 100 and cleared after one response, else the file named by setFileName streamed
 * unchanged. The setters write the fields the accept thread reads on each request, and
 * getLocalAddress builds the URL to hand to clients.
 */
package com.talderia.android.flipsocial.httpserver;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.talderia.android.flipsocial.utils.L;
import com.talderia.android.flipsocial.utils.WebUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Date;

public class FlipHttpImageServer {

			private int _port = 1234;
			private String _ip = ""; 
			private String _fileName = "";
			private Drawable _drawable;
			private Bitmap _bitmap;
			
			public void Start(int port) {
				_port  = port;
				// The address is captured once at start, so getLocalAddress keeps reporting it
				// even if the device address changes later.
				_ip = WebUtils.getIpAddr();
				new Thread(new Runnable() {
					public void run() {
						try {
							String input = "";
							// Binding happens inside the thread, so a port already in use is only
							// printed and Start itself returns normally.
							ServerSocket ss = new ServerSocket(_port);           
							L.d("Local Address: " + getLocalAddress());
							while (true) {
								Socket s = ss.accept();
								try {
									PrintStream out = new PrintStream(s.getOutputStream());
									BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
	
									// Read request headers up to the blank line
									while (true) {
									    input = in.readLine();
									    if (input == null) { break; }
									    System.out.println("now got " + input);
									    if (input.equals("")) { break; }
									}
									L.d("Got http request");
								
									out.println("HTTP/1.0 200 OK");
									out.println("Content-Type: image/jpg");
									// Drawable wins over bitmap, and each is nulled after one
									// send, so the next request falls through to the next source
									// and finally to the file.
									if (_drawable != null) {
										Bitmap bitmap = ((BitmapDrawable) _drawable).getBitmap();
										ByteArrayOutputStream stream = new ByteArrayOutputStream();
										bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
										byte[] imageInByte = stream.toByteArray();
										ByteArrayInputStream bis = new ByteArrayInputStream(imageInByte);
										out.println("Content-Length: " + imageInByte.length);
										out.println();
										copy(bis,out);
										_drawable = null;
									} else if (_bitmap != null) {
										ByteArrayOutputStream stream = new ByteArrayOutputStream();
										_bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
										byte[] imageInByte = stream.toByteArray();
										ByteArrayInputStream bis = new ByteArrayInputStream(imageInByte);
										out.println("Content-Length: " + imageInByte.length);
										out.println();
										copy(bis,out);
										_bitmap = null;
									} else {
										// The length is taken from the file before it is opened,
										// so it describes the file as it is at that moment.
										out.println("Content-Length: " + new File(_fileName).length());
										out.println(); 
										InputStream in2 = new FileInputStream(_fileName);
										copy(in2,out);
										in2.close();
									}
									out.close();
									s.close();
									in.close();
								} catch (IOException e) {
									// A failed request ends only its own connection; the server goes on accepting.
									e.printStackTrace();
									s.close();
								}
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}).start();	
			}

			public String getLocalAddress() {
				// The request path is never read, so any path gets the image; the millisecond
				// timestamp only makes each URL unique, e.g. ending in "/1700000000000".
				return "http://" + _ip + ":" + _port + "/" + new Date().getTime();
			}
			
			public void setFileName(String fileName) {
				_fileName = fileName;
			}
			
			public void setDrawable(Drawable drawable) {
				_drawable = drawable;
			}

			public void setBitmap(Bitmap bitmap) {
				_bitmap = bitmap;
			}

			
		    /**
		     * Copies in 8 KB chunks until read returns -1 and closes neither stream; callers close
		     * them.
		     */
		    private void copy(InputStream in, OutputStream out) throws IOException {
		        byte[] buf = new byte[8192];
		        while (true) {
		            int len = in.read(buf);
		            if (len == -1) {
		                break;
		            }
		            out.write(buf, 0, len);
		        }
		    }
}
