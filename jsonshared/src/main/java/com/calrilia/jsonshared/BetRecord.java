package com.calrilia.jsonshared;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Writes text lines to one file inside a directory. Creating an instance makes the directory if it
 * is missing and writes the header line only when the file does not exist yet.
 */
public class BetRecord {
    
    private String directory;
    private String outFile;
    private File theFile;
    private boolean isInitialized = false;
    private String[] lines = null;
    private BufferedWriter writeTable;
    private String headerString = "";
                        
    /**
     * Creates the record file inside the given directory. A directory whose
     * name contains "Summary" gets a .txt file instead of a .csv file.
     * 
     * @param fileName
     * @param directory
     * @param headers 
     */
    public BetRecord(String fileName, String directory, String headers) {

        String extension = ".csv";
        if (directory.contains("Summary")) {
            // A summary file is a bit different
            extension = ".txt";
        }

        this.outFile = fileName + extension;
        this.directory = directory;
        this.headerString = headers;
        initialize();       
    }
    
    /**
     * Writes a summary to the record file.
     * 
     * @param logString 
     */
    public synchronized void addSummary(String logString) {
        
        if (logString == null || logString.equals("")) { 
            return;
        }
        
        try {
            // The file, if it exists, is over-written
            this.theFile = new File(this.outFile);
            this.writeTable = new BufferedWriter(new FileWriter(this.theFile, false));
            try {
                writeTable.write(logString);
            } finally {
                writeTable.close();
            }

        } catch (IOException e) {
            System.err.println("Caught IOException: " + e.getMessage());
        } 
    }
    
    /**
     * Appends each "~" separated part of the string as a line of the record file.
     * 
     * @param logString 
     */
    public synchronized void addRecord(String logString) {
        
        if (logString == null || logString.equals("")) { 
            return;
        }
        
        // String.split drops trailing empty parts, so "a~b~" writes two lines.
        this.lines = logString.split("~");
        if (this.lines == null) {
            return;
        }
        String errorMessage = "";
        
        try {
            this.theFile = new File(this.outFile);
            // Opened in append mode and closed on every call, so each record is on disk when the
            // method returns.
            this.writeTable = new BufferedWriter(new FileWriter(this.theFile, true));
            try {
                for (int i=0;i<this.lines.length;i++) {
                    writeTable.write(this.lines[i]);
                    writeTable.newLine();
                }
            } finally {
                writeTable.close();
            }
        
        } catch (IOException e) {
            System.err.println("Caught IOException: " + e.getMessage());
            errorMessage = "There was a problem saving your " + "Bet Results\n";
            System.err.print(errorMessage);
        } 
        
        String successMessage = "Results Saved:\n\n";
    }

    /**
     * Must run only once, from the constructor. A second run would add the directory prefix again.
     */
    private void initialize() {
        
        try {
            File results = new File(this.directory);
            if (!results.isDirectory()) {
                // mkdir creates only the last directory level.
                results.mkdir();
            }
            // From here on, outFile holds the full path that every later write uses.
            this.outFile = this.directory + File.separator + this.outFile;
            // The header is written only for a new file, so reopening an existing file does not
            // repeat it. An empty header writes nothing, and the file is created on the first
            // write.
            if (!new File(this.outFile).isFile()) {
                this.theFile = new File(this.outFile);
                if (!this.headerString.equals("")) {
                    // write the csv headers
                    this.writeTable = new BufferedWriter(new FileWriter(this.theFile, true));
                    try {
                        writeTable.write(this.headerString);
                        writeTable.newLine();
                    } finally {
                        writeTable.close();
                    }
                }
            }

            // Stays false if any step above throws.
            this.isInitialized = true;
        } catch (Exception ex) {
            System.err.println("Caught IOException: ");
        } 
    }
    
}
