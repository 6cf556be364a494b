/*
 * Fetches a text message over HTTPS while the panel is being built and shows it centred at the
 * top. An 8-pixel bottom gap is added only when the message is non-empty. getMessage passes the
 * stream to readFile through the content and br fields, so readFile only works after getMessage
 * has set them. Every failure is caught and ignored, leaving an empty or partial message.
 * clearMessage empties the label, removes the gap and hides the panel.
 */
package com.velrolix.FGBOT;

import java.awt.BorderLayout;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class MessagePanel extends JPanel {
    private JLabel label;
    private String string;
    private JPanel bgPanel;

    public MessagePanel() {
        makePanel();
    }
    
    private void makePanel() {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setOpaque(false);
        
        bgPanel = new JPanel(new BorderLayout());
        bgPanel.setOpaque(false);
               
        label = new JLabel("");

        String msg = "";
        String message = getMessage();
        if (!message.equals("")) {
            bgPanel.setBorder(new EmptyBorder(0, 0, 8, 0));
        }
        
        label.setText(message);
        label.setHorizontalAlignment(JLabel.CENTER);
        
        bgPanel.add(label, BorderLayout.NORTH);
        
        add(bgPanel);
    }
    
    private String getMessage() {
        String message = "";
        // If the joined text is not a valid URL, url stays null and openConnection throws inside
        // the next try. A non-HTTPS URL fails the cast the same way. Either case leaves content
        // null and the message empty.
        String urlText = Tracker.getHomeURL() + "fgbot-assets/message.txt";
        URL url = null;

        try {
            url = new URL(urlText);
        }
        catch (Exception ex) { }
        content = null; 
        try {
            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();            
            connection.setRequestProperty("User-Agent", USER_AGENT); 
            
            content= connection.getInputStream();
        }
        catch (Exception ex) { }
        if (content != null) {
            br = new BufferedReader(new InputStreamReader(content));
            message = readFile();
        }
        return message;
    }
    private BufferedReader br;
    private InputStream content;
    private final static String USER_AGENT = "Mozilla/5.0";

    /**
     * Joins lines with no separator, so "a" and "b" on two lines become "ab", then closes the
     * reader.
     */
    private String readFile() {
        String message = "";
        String line;
        try {
            while ((line = br.readLine()) != null) {
               message += line;
            }
        } catch (IOException ex) { }
        try {
            br.close();
        }
        catch (IOException ex) { }
        return message;
    }
    
    public void clearMessage() {
        label.setText("");
        bgPanel.setBorder(new EmptyBorder(0, 0, 0, 0));
        setVisible(false);
    }
}
