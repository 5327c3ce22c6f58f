/*
 * Supplies the https socket factory for an Apache HttpClient that uses a pooling connection
 * manager. getNewHttpClient registers plain sockets for http and this class for https. The pool
 * calls connectSocket, which opens a TCP connection and then wraps it in TLS through
 * createLayeredSocket. Both paths go through verify, which runs the handshake and then checks the
 * host name with the platform's default HostnameVerifier, closing the socket when the check fails.
 */
package com.example.hikvision.utils;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * The https socket factory of the Apache HttpClient that getNewHttpClient() hands out. It layers
 * TLS over the plain connection with the platform's socket factory, its trusted certificates and
 * its host name check.
 */
public class SSLSocketFactoryEx implements LayeredConnectionSocketFactory {

    private final SSLSocketFactory factory;

    public SSLSocketFactoryEx(SSLSocketFactory factory) {
        this.factory = factory;
    }

    /**
     * A new Apache HttpClient for http and https urls.
     */
    public static HttpClient getNewHttpClient() {
        // Scheme names map to socket factories; only http and https are registered, so other
        // schemes have no factory.
        Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory>create()
                .register("http", PlainConnectionSocketFactory.getSocketFactory())
                .register("https", new SSLSocketFactoryEx(HttpsURLConnection.getDefaultSSLSocketFactory()))
                .build();
        // useSystemProperties lets standard JVM system properties, such as proxy settings,
        // configure the client.
        return HttpClients.custom()
                .setConnectionManager(new PoolingHttpClientConnectionManager(registry))
                .useSystemProperties()
                .build();
    }

    @Override
    public Socket createSocket(HttpContext context) throws IOException {
        return new Socket();
    }

    @Override
    public Socket connectSocket(int connectTimeout, Socket sock, HttpHost host, InetSocketAddress remoteAddress,
                                InetSocketAddress localAddress, HttpContext context) throws IOException {
        // A socket passed in by the caller is reused; otherwise a new unconnected plain socket is
        // made.
        Socket socket = sock != null ? sock : createSocket(context);
        if (localAddress != null) {
            socket.bind(localAddress);
        }
        try {
            socket.connect(remoteAddress, connectTimeout);
        } catch (IOException e) {
            // Closing before rethrowing releases the socket when the connect fails.
            socket.close();
            throw e;
        }
        // A socket that is already TLS only needs the handshake and host check; a plain one is
        // wrapped first.
        if (socket instanceof SSLSocket) {
            verify((SSLSocket) socket, host.getHostName());
            return socket;
        }
        return createLayeredSocket(socket, host.getHostName(), remoteAddress.getPort(), context);
    }

    @Override
    public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
        // The final true makes closing the TLS socket also close the underlying plain socket.
        SSLSocket sslSocket = (SSLSocket) factory.createSocket(socket, target, port, true);
        verify(sslSocket, target);
        return sslSocket;
    }

    private static void verify(SSLSocket socket, String hostName) throws IOException {
        // The handshake must finish before getSession holds the peer certificates that the host
        // name check reads.
        socket.startHandshake();
        if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(hostName, socket.getSession())) {
            socket.close();
            throw new SSLPeerUnverifiedException("Host name '" + hostName + "' does not match the certificate");
        }
    }
}
