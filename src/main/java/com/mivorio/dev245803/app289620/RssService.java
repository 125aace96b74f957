/*
 * An IntentService that downloads one feed URL per intent with Apache HttpClient, picks SJXP
 * parsing rules, and streams the XML through an XMLParser into a FeedCallback built from the
 * content resolver and channel id. For ordinary feeds it peeks at the first 1024 bytes to choose
 * RDF, RSS 2.0 or Atom rules. Flickr requests skip that step and always use RSS 2.0 rules with
 * media on. FEED_STARTING is broadcast before each fetch and FEED_PROCESSED when the static
 * activeFeeds count returns to zero. Failures are posted to the main thread as ErrorPoster
 * runnables, and the running parser is kept in a static field so onDestroy can stop it.
 */
package com.mivorio.dev245803.app289620;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.thebuzzmedia.sjxp.XMLParser;
import com.thebuzzmedia.sjxp.XMLParserException;
import com.thebuzzmedia.sjxp.rule.IRule;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;

/**
 * An IntentService subclass that downloads and parses a feed
 * on a separate handler thread.
 */
public class RssService extends IntentService {
    /**
     * Static so onDestroy on the main thread can reach a parser that is running on the worker
     * thread; it is set for each feed and cleared after.
     */
    private static XMLParser sharedParser = null;
    /**
     * Incremented before a fetch and decremented after it; FEED_PROCESSED goes out only when it
     * drops back to zero.
     */
    private static int activeFeeds = 0;
    private long channelId = -1;
    private String url = "";
    /**
     * The Handler is created in onCreate on the main thread, so errors posted through it run
     * there.
     */
    private Handler handler = null;
    private FeedCallback feedCallback = null;
    private FeedHandlerSet handlers = new FeedHandlerSet();
    
    @SuppressWarnings({"UnusedDeclaration"})
	public RssService() {
        super("RssService");
    }

    /**
     * Drops the message when there is no handler yet, that is, before onCreate.
     */
    private void postError(String error) {
        if (handler != null) {
            handler.post(new ErrorPoster(this, error));
        }
    }

    @Override
    public void onCreate() {
    	super.onCreate();
    	handler = new Handler();
    }

    /**
     * Calls stop() on the shared parser and clears it, if one is still set.
     */
    @Override
    public void onDestroy() {
    	if (sharedParser != null) {
    		sharedParser.stop();
    		sharedParser = null;
    	}
    	super.onDestroy();
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
   		Bundle e = intent.getExtras();
   		// Reset for each request; an intent without extras does nothing and sends no broadcast.
   		url = "";
   		if (e != null) {
			// getLong returns 0 when CHANNEL_ID is missing.
			channelId = e.getLong("CHANNEL_ID");
			url = e.getString("URL");

			boolean bNeedMedia = e.getBoolean("MEDIA_SUPPORT");

			boolean bIsFlickr = e.getBoolean("FLICKR_ACTIVITY", false);
			boolean bIsYouTubeFeed = e.getBoolean("YOU_TUBE_FEED", false);
			// A YouTube feed turns media rules off, yet the callback below still gets true through
			// bNeedMedia || bIsYouTubeFeed.
			if (bIsYouTubeFeed) {
				bNeedMedia = false;
			}
			
	        // Send new starting broadcast.
	        Intent i = new Intent();
            // Sent for every request that has extras, before any network access.
            i.setAction("com.mivorio.dev245803.app289620.intent.action.FEED_STARTING");
            i.addCategory(Intent.CATEGORY_DEFAULT);
            i.putExtra("URL", url);
            i.putExtra("STARTING", true);
            sendBroadcast(i);
            
            activeFeeds += 1;
            
			if (bIsFlickr == false) {
				feedCallback = new FeedCallback(getContentResolver(), this.channelId, bNeedMedia || bIsYouTubeFeed);
		        
		    	// The same user agent is also set as a request parameter below.
		    	System.setProperty("httpclient.useragent","Mozilla/5.0 (com.mivorio.dev245803.app289620)");
		    	HttpClient client = new DefaultHttpClient();
		    	      	
		    	HttpParams myParams = client.getParams();
		        
		        
		    	try {
		    		HttpGet httpGet = new HttpGet(url);
		    		
		            // The 10,000 ms limit is a socket read timeout, and redirects are not
		            // followed, so the response from this URL is parsed as it is.
		            myParams.setParameter(CoreConnectionPNames.SO_TIMEOUT, new Integer(10000));
		            myParams.setParameter(CoreProtocolPNames.USER_AGENT, "Mozilla/5.0 (com.mivorio.dev245803.app289620)");
		            HttpClientParams.setRedirecting(myParams, false);
		            
		    		HttpResponse feed = client.execute(httpGet);
		    	    InputStream inStream = feed.getEntity().getContent();

		    	    Header contEncHeader = feed.getFirstHeader("Content-Encoding");
		    	    if (contEncHeader != null) {
		    	    	// Only a gzip Content-Encoding is decoded; any other encoding is passed on
		    	    	// as received.
		    	    	if (contEncHeader.getValue().equalsIgnoreCase("gzip")) {
		    				inStream = new GZIPInputStream(inStream);
		    	    	}
		    	    }

		    		PushbackInputStream inPushBackStream = null;
		    	    try {
		    	    	StreamWrapper streamWrapper =
		    	    			new StreamWrapper(inStream);
                        // The pushback capacity equals the peek size, so every byte read below can
                        // be pushed back.
                        inPushBackStream = new PushbackInputStream(streamWrapper, 1024);
                        byte[] buffer = new byte[1024];
                        // The read may return fewer than 1024 bytes; the unfilled tail stays zero
                        // and cannot match a tag. A root element that only appears after the first
                        // 1024 bytes is not seen, and the code then falls back to RSS and Atom.
                        int iAmountRead = inPushBackStream.read(buffer);
                        String strBuf = new String(buffer);
                        boolean bRDF = strBuf.contains("<rdf:RDF");
                        boolean bAtom = strBuf.contains("<feed");
                        boolean bRSS = strBuf.contains("<rss");

						// Only the bytes actually read are pushed back, so the parser starts from
						// the first byte; a result of -1 at end of stream skips this.
						if (iAmountRead > 0) {
							inPushBackStream.unread(buffer, 0, iAmountRead);
						}
						
						XMLParser newParser = null;

						// If no known root element was found, try both RSS and Atom.
						if (!bRDF && !bAtom && !bRSS)
						{	
							bAtom = true;
							bRSS = true;
						}
						ArrayList<IRule> rules = new ArrayList<IRule>();
						// The sets are combined: a document whose first bytes contain both "<rss"
						// and "<feed" gets both rule sets.
						if (bRDF) {
							handlers.addHandler(rules, new RdfFeedHandler(), bNeedMedia, bIsYouTubeFeed, true);
							handlers.addHandler(rules, new RdfItemHandler(), bNeedMedia, bIsYouTubeFeed, true);
						}
							
						if (bRSS) {
							handlers.addHandler(rules, new Rss20Rules(bNeedMedia), bNeedMedia, bIsYouTubeFeed, true);
						}
							
						if (bAtom) {
							handlers.addHandler(rules, new ChannelRules(), bNeedMedia, bIsYouTubeFeed, true);
						}
					    newParser = new XMLParser(rules.toArray(new IRule[rules.size()]));

                        // Put the new parser in place, allowing the GC to collect the old parser.
                        sharedParser = newParser;
                        
	                    // Blocks this worker thread while events go to feedCallback; stop() from
	                    // onDestroy is the only call here that interrupts it.
	                    newParser.parse(inPushBackStream, feedCallback);
		    	    } catch (XMLParserException e1) {
	                    postError("Error parsing XML");
	                } catch (Exception e1) {
	                    postError(e1.getMessage());
	                } finally {
	                	if (inPushBackStream != null) {
	                		inPushBackStream.close();
	                	}
	                    inStream.close();
	                }
		    	}
				catch(UnknownHostException ex) {
					this.postError("Unable to resolve host, your data connection appears to be unavailable.");
				}
				catch(IOException ex) {
						this.postError(ex.getMessage());
				}
				catch(IllegalArgumentException ex) {
					this.postError(ex.getMessage());
				}
				catch(IllegalStateException ex) {
					this.postError("Invalid URL unable to process data.");
				}
				// Releases the client's connections after both success and caught failures.
				client.getConnectionManager().shutdown();
			}
			else {
		    	// Flickr path: media is always on, no sniffing is done, and the user agent is set
		    	// only as a system property.
		    	feedCallback = new FeedCallback(getContentResolver(), this.channelId, true);
		        
		    	System.setProperty("httpclient.useragent","com.mivorio.dev245803.app289620");
		    	HttpClient client = new DefaultHttpClient();
		    	
		    	
		    	HttpParams myParams = client.getParams();
		        
		    	try {
		    		HttpGet httpGet = new HttpGet(url);
		    		
		            myParams.setParameter(CoreConnectionPNames.SO_TIMEOUT, new Integer(10000));
		            HttpClientParams.setRedirecting(myParams, false);
		            
		    		HttpResponse feed = client.execute(httpGet);
		    	    InputStream inStream = feed.getEntity().getContent();
		    	    
		    	    Header contEncHeader = feed.getFirstHeader("Content-Encoding");
		    	    if (contEncHeader != null) {
		    	    	if (contEncHeader.getValue().equalsIgnoreCase("gzip")) {
		    				inStream = new GZIPInputStream(inStream);
		    	    	}
		    	    }

		    		PushbackInputStream inPushBackStream = null;
		    	    try {
                        // Wrapped the same way as the ordinary path even though nothing is peeked
                        // or pushed back here.
                        inPushBackStream = new PushbackInputStream(inStream, 1024);
		    			XMLParser newParser = null;
                        ArrayList<IRule> rules = new ArrayList<IRule>();
							handlers.addHandler(rules, new Rss20Rules(true), true, false, false);
                        newParser = new XMLParser(rules.toArray(new IRule[rules.size()]));
                        sharedParser = newParser;

	                    newParser.parse(inPushBackStream, feedCallback);
		    	    } catch (XMLParserException e1) {
	                    postError("Error parsing XML");
	                } catch (Exception e1) {
	                    postError(e1.getMessage());
	                } finally {
	                	if (inPushBackStream != null) {
	                		inPushBackStream.close();
	                	}
	                    inStream.close();
	                }
		    	}
				catch(UnknownHostException ex) {
					this.postError("Unable to resolve host, your data connection appears to be unavailable.");
				}
				catch(IOException ex) {
						this.postError(ex.getMessage());
				}
				catch(IllegalArgumentException ex) {
					this.postError(ex.getMessage());
				}
				catch(IllegalStateException ex) {
					this.postError("Invalid URL unable to process data.");
				}
				client.getConnectionManager().shutdown();
			}
			
            // The finished broadcast carries this request's URL.
            if (--activeFeeds == 0) {
            	// Send finished message.
            	i = new Intent();
                i.setAction("com.mivorio.dev245803.app289620.intent.action.FEED_PROCESSED");
                i.addCategory(Intent.CATEGORY_DEFAULT);
                i.putExtra("URL", url);
                i.putExtra("STARTING", false);
                sendBroadcast(i);
            }
		    
		    // Cleared so a later onDestroy does not stop a parser that has already finished.
		    if (sharedParser != null) {
		    	sharedParser = null;
		    }
   		}
    }
}
