/*
 * Apache HttpClient socket factory that makes TLS sockets from its own SSLContext, set up with the
 * platform's default trust managers. The truststore argument only goes to the superclass
 * constructor. Both socket paths, layering over an existing socket and connecting a new one, end
 * in verifyHost. verifyHost checks the hostname with the inherited verifier and closes the socket
 * before rethrowing on failure.
 */
package com.cyrelia.network.api;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 使用系统默认TrustManager初始化的TLS套接字工厂
 */
public class TlsSocketFactory extends SSLSocketFactory {
    /**
     * Initialised in the constructor; every socket this class creates comes from it.
     */
    SSLContext sslContext = SSLContext.getInstance("TLS");

    public TlsSocketFactory(KeyStore truststore)
            throws KeyManagementException, KeyStoreException,
            NoSuchAlgorithmException, UnrecoverableKeyException {
        super(truststore);

        TrustManagerFactory tmf = TrustManagerFactory.getInstance(
                TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory load the platform's default trusted certificate
        // authorities.
        tmf.init((KeyStore) null);

        // No key managers are given, so no client certificate is offered, and a null SecureRandom
        // uses the default source.
        sslContext.init(null, tmf.getTrustManagers(), null);
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port,
                               boolean autoClose) throws IOException {
        SSLSocket sslsock = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port,
                autoClose);
        // The hostname is checked after the layered TLS socket is built and before it is returned.
        return verifyHost(sslsock, host);
    }

    private SSLSocket verifyHost(SSLSocket sslsock, String host) throws IOException {
        try {
            getHostnameVerifier().verify(host, sslsock);
        } catch (IOException e) {
            try {
                // Close errors are ignored so that the verification IOException is the one
                // rethrown.
                sslsock.close();
            } catch (Exception ignored) {
            }
            throw e;
        }
        return sslsock;
    }

    @Override
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }

    @Override
    public Socket connectSocket(Socket sock, String host, int port,
                                InetAddress localAddress, int localPort, HttpParams params)
            throws IOException {
        int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
        int soTimeout = HttpConnectionParams.getSoTimeout(params);

        InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
        // A caller-supplied socket must already be an SSLSocket, since it is cast without a check.
        SSLSocket sslsock = (SSLSocket) ((sock != null) ? sock
                : createSocket());

        if ((localAddress != null) || (localPort > 0)) {
            // With a local address but a negative port, 0 lets the system pick the port.
            if (localPort < 0) {
                localPort = 0;
            }
            InetSocketAddress isa = new InetSocketAddress(localAddress,
                    localPort);
            sslsock.bind(isa);
        }

        // A connTimeout of 0 means waiting without limit, as Socket.connect defines.
        sslsock.connect(remoteAddress, connTimeout);
        sslsock.setSoTimeout(soTimeout);
        return verifyHost(sslsock, host);
    }

    @Override
    public boolean equals(Object obj) {
        // All instances compare equal, matching hashCode below, so any two are interchangeable as
        // map keys.
        return (obj != null && obj.getClass().equals(TlsSocketFactory.class));
    }

    @Override
    public int hashCode() {
        return TlsSocketFactory.class.hashCode();
    }

    @Override
    public boolean isSecure(Socket sock) {
        // Every socket from this factory is reported as secure without inspecting it.
        return true;
    }
}
