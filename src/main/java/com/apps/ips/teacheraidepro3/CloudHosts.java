package com.apps.ips.teacheraidepro3;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.StandardHttpRequestor;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.ConnectionFactory;
import com.google.api.client.http.javanet.NetHttpTransport;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Where the Gmail, Drive, Classroom and Dropbox clients send their calls: the real services,
 * unless the system property "teacheraide.cloudServer" names another server by its base URL
 * (such as the local stand-in server in stubs/); then each call goes there with its path and
 * query kept.
 */
public class CloudHosts {
    public static final String SERVER_PROPERTY = "teacheraide.cloudServer";

    public static String redirect(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null) {
            return url;
        }
        int pathStart = url.indexOf('/', url.indexOf("://") + 3);
        return server.replaceAll("/+$", "") + (pathStart < 0 ? "/" : url.substring(pathStart));
    }

    /** The transport for the Google clients (Gmail, Drive, Classroom). */
    public static HttpTransport newTransport() {
        return new NetHttpTransport.Builder().setConnectionFactory(new ConnectionFactory() {
            @Override
            public HttpURLConnection openConnection(URL url) throws IOException {
                return (HttpURLConnection) new URL(redirect(url.toString())).openConnection();
            }
        }).build();
    }

    /** The request config for the Dropbox client and its token refresh. */
    public static DbxRequestConfig dropboxConfig(String clientIdentifier) {
        return DbxRequestConfig.newBuilder(clientIdentifier).withHttpRequestor(
                new StandardHttpRequestor(StandardHttpRequestor.Config.DEFAULT_INSTANCE) {
                    @Override
                    protected HttpURLConnection prepRequest(String url, Iterable<Header> headers,
                            boolean streaming) throws IOException {
                        return super.prepRequest(redirect(url), headers, streaming);
                    }
                }).build();
    }
}
