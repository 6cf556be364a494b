/*
 * Runs a one-off download check when it is constructed. getTheFile builds an HTTP Basic token from
 * a name and password, fetches a URL through findFile, and prints the response status and the
 * first two lines of the body. findFile signals failure by returning null, and getTheFile then
 * prints nothing further. MyAuthenticator is a separate Authenticator that logs each credential
 * request and answers it with the stored name URL-encoded.
 */
package com.velrolix.FGBOT;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Authenticator;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.InetAddress;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedList;

import javax.net.ssl.HttpsURLConnection;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class Tester extends JPanel {

    private LinkedList<String> csvList = new LinkedList<>();

    private boolean dateOk = false, fileFound = false, loggedIn = true,
            steamersLoaded = false, regularLoaded = false,steamerDateOK = false;
    private String username = "", password = "";
    private String notFoundString = "";
    private String server = "", tempUrlString = "http://predictions-host.example/bot/predictions.csv";

    private String messageString = "",  firstRaceTime = "";
    private int rows = 5;

    private JLabel logoLabel;

    private String versionString;
    private JPanel topPanel,southPanel,clearPanel;
    private JLabel versionLabel;

    private JLabel
            messageLabel = new JLabel("", JLabel.CENTER),
            errorLabel = new JLabel("", JLabel.CENTER);

    private JPanel[] rowPanel = new JPanel[rows];
    private JLabel
            userLabel = new JLabel("VelroLix Username: "),
            passLabel = new JLabel("VelroLix Password: ");


    public JTextField userField = new JTextField(16);
    public JPasswordField passField = new JPasswordField(16);

    public JButton goButton,registerButton,clearButton;

    private static final String USER_AGENT = "Mozilla/5.0";
    private MessagePanel messagePanel;

    /**
     * The download runs synchronously inside the constructor, so constructing a Tester blocks
     * until the request finishes or fails.
     */
    Tester(String server) {
        this.server = server;
        getTheFile();
    }

    private void getTheFile(){



        String urlString = Tracker.getHomeURL() + "download-selections";
        urlString = "https://dev-host.example/members/selections/export";
        username = "USERNAME_PLACEHOLDER";
        password = "PASSWORD_PLACEHOLDER";
        username = "user@example.com";
        password = "PASSWORD_PLACEHOLDER";

        // The token is the Base64 of "name:password" in UTF-8, the form a Basic Authorization
        // header carries; e.g. "a:b" encodes to "YTpi".
        String encodedString = username + ":" + password;
        encodedString = java.util.Base64.getEncoder().encodeToString(encodedString.getBytes(StandardCharsets.UTF_8));

        System.out.println("Username: " + username);
        System.out.println("URL: " + urlString);

        BufferedReader br  = findFile(urlString,encodedString);
        if (br != null) {
            System.out.println("OK");
            String strLine = "";
            int i = 0;
            try {
                while ((strLine = br.readLine()) != null) {
                    if(i < 2) System.out.println(strLine);
                    i ++;
                }
            } catch (IOException ex) {
            }

            try {
                br.close();
            } catch (IOException ex) {
            }
        }
    }

    // Fetches the URL with HTTP Basic authentication using the encoded credentials.
    private BufferedReader findFile(String urlString, String password) {

        BufferedReader br = null;
        HttpsURLConnection con = null;
        InputStream content = null;
        notFoundString = urlString;
        URL url = null;
        try {
            url = new URL(urlString);
        } catch (Exception ex) {
        }

        content = null;
        // Installs a new JVM-wide default CookieManager on every call, so cookies kept from any
        // earlier call are dropped for connections made afterwards.
        CookieHandler.setDefault(new CookieManager());
        try {

            con = (HttpsURLConnection) url.openConnection();
            // add request header
            con.setRequestProperty("User-Agent", USER_AGENT);
            // The second parameter carries the Base64 token built by getTheFile and is sent
            // unchanged after "Basic ".
            con.setRequestProperty("Authorization", "Basic " + password);
            con.setRequestMethod("GET");
            // getResponseCode sends the request, so these prints report the server's answer; for a
            // 4xx or 5xx status getInputStream then throws IOException, which the catch prints,
            // and null is returned.
            System.out.println("ResponseCode: " + con.getResponseCode());
            System.out.println("RequestMethod: " + con.getRequestMethod());
            System.out.println("Response Message: " + con.getResponseMessage());
            System.out.println("Using Proxy: " + con.usingProxy());
            content = con.getInputStream();

        } catch (Exception ex) {
            System.out.println(ex.toString());
        }

        if (content != null) {
            br = new BufferedReader(new InputStreamReader(content));
        }

        return br;
    }

    /**
     * Prints every detail of each credential request, then answers with the stored password and
     * the stored name; count tallies how many times it is asked.
     */
    static class MyAuthenticator extends Authenticator {

        private String _username;
        private String _password;
        private int count = 0;

        public MyAuthenticator(String user, String pass) {
            _username = user;
            _password = pass;
        }

        @Override
        protected PasswordAuthentication getPasswordAuthentication() {
            String prompt = getRequestingPrompt();
            String hostname = getRequestingHost();
            InetAddress ipaddr = getRequestingSite();
            int port = getRequestingPort();
            String protocol = getRequestingProtocol();
            String scheme = getRequestingScheme();
            URL u = getRequestingURL();
            RequestorType rt = getRequestorType();
            System.out.println("prompt:" + prompt);
            System.out.println("hostname:" + hostname);
            System.out.println("ipaddress:" + ipaddr);
            System.out.println("port:" + port);
            System.out.println("protocol:" + protocol);
            System.out.println("scheme:" + scheme);
            System.out.println("URL:" + u);
            System.out.println("Requester Type:" + rt);

            count ++;
            String username = _username;
            try {
                // Each call encodes the stored name afresh: "a@b" is always sent as "a%40b".
                username = URLEncoder.encode(_username, StandardCharsets.UTF_8.toString());
            } catch (Exception ex) {
            }
            return new PasswordAuthentication(username, _password.toCharArray());
        }

    }
}
