package com.pelrivo.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class HttpUtil {

    /**
     * Enables TLS 1.1 and 1.2 on every socket it makes; API levels 16 to 19 ship them turned off.
     */
    public static class TLSSocketFactory extends SSLSocketFactory {
        /**
         * The platform's default TLS factory. Every call is delegated to it, and only protocols
         * are changed.
         */
        private final SSLSocketFactory _factory;

        public TLSSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
            SSLContext context = SSLContext.getInstance("TLS");
            // Null managers and random mean the platform defaults, so certificate checks are the
            // system's.
            context.init(null, null, null);
            _factory = context.getSocketFactory();
        }

        /**
         * Cipher suites are passed through unchanged.
         */
        @Override
        public String[] getDefaultCipherSuites() {
            return _factory.getDefaultCipherSuites();
        }

        @Override
        public String[] getSupportedCipherSuites() {
            return _factory.getSupportedCipherSuites();
        }

        @Override
        public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
            return enableTLS(_factory.createSocket(s, host, port, autoClose));
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException {
            return enableTLS(_factory.createSocket(host, port));
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
            return enableTLS(_factory.createSocket(host, port, localHost, localPort));
        }

        @Override
        public Socket createSocket(InetAddress host, int port) throws IOException {
            return enableTLS(_factory.createSocket(host, port));
        }

        @Override
        public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
            return enableTLS(_factory.createSocket(address, port, localAddress, localPort));
        }

        /**
         * Non-SSL sockets are returned as is. The list replaces all enabled protocols, so TLSv1
         * and older are off, and a server limited to them fails the handshake. A device that does
         * not support a listed protocol throws IllegalArgumentException here.
         */
        private Socket enableTLS(Socket socket) {
            if (socket instanceof SSLSocket) {
                ((SSLSocket) socket).setEnabledProtocols(new String[]{"TLSv1.1", "TLSv1.2"});
            }
            return socket;
        }
    }

    public static class Manager {
        /**
         * The URL must be https, or the cast throws ClassCastException.
         */
        public static HttpsURLConnection getSecureConnection(URL url) throws IOException {
            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
            try {
                connection.setSSLSocketFactory(new TLSSocketFactory());
            } catch (KeyManagementException | NoSuchAlgorithmException e) {
                HLog.i("BDH", "TLS socket factory unavailable: " + e);
            }
            return connection;
        }
    }
}
