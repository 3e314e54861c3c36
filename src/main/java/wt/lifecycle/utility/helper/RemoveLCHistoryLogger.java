/*
 * Buffers a run's console messages and writes them to a log file in the platform log directory.
 * The static block reads wt.home, wt.logs.dir and dir.sep once, when the class loads. startLogging
 * opens an appending file named from the mode and the current time. output echoes each message to
 * standard output and buffers it, writing the buffer to the file once it reaches 5000 characters;
 * stopLogging writes any remainder and closes the file. readProperties separately loads
 * removeLCHistory.properties from the wt.home directory.
 */
package wt.lifecycle.utility.helper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import wt.util.WTProperties;

public class RemoveLCHistoryLogger
{

	/**
	 * Open only between startLogging and stopLogging; output writes the buffer through it once the
	 * size threshold is reached.
	 */
	private FileWriter fw = null;
	/**
	 * Serves as the logging-active flag: output buffers messages only while this is non-null, and
	 * stopLogging sets it to null.
	 */
	private String logFile = "removeLCHistory";
	/**
	 * Text not yet written to the file; null after stopLogging has written a non-blank buffer.
	 */
	private String logMessage = null;
	private static String userDir=null;
	private static String logFileLocation=null;
	private static String dirSeperator="";
	private String  tempLogFileLocation="";

	static
	{
		WTProperties props=null;
		try
		{
			props=WTProperties.getLocalProperties();
			userDir=props.getProperty("wt.home","");
			logFileLocation=props.getProperty("wt.logs.dir");
			dirSeperator=props.getProperty("dir.sep");
			// The separator is appended here so createFileWriter can concatenate the file name
			// directly.
			logFileLocation=logFileLocation+dirSeperator;

		}
		catch (IOException e)
		{
			// On failure the class still loads, keeping whatever values were assigned before the
			// exception.
			e.printStackTrace();
		}


	}

	public void startLogging(String mode) throws IOException
	{
		// Gives names like report-yyyy-MM-dd-hh-mm-ss.log; hh is the 12-hour clock field.
		logFile = mode + "-" + getDate() + "-" + getTime() + ".log";
		fw = createFileWriter(logFile);
		// Starts the buffer empty, so the line createFileWriter just buffered is dropped here and
		// appears only on the console.
		logMessage = new String();
	}

	public void stopLogging()
	{
		try
		{
			// A blank buffer is not written; in that case the finally block still closes the
			// writer.
			if(logMessage != null && logMessage.trim().length() != 0)
			{
				output("Writing to file: "+tempLogFileLocation);
				fw.write(logMessage.toCharArray());
				fw.close();
				fw = null;
				logFile = null;
				logMessage = null;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// fw is still non-null here only when nothing was written or the write failed, so the
			// file is closed either way.
			if (fw != null)
			{
				try
				{
					fw.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				fw = null;
				logFile = null;
			}
		}
	}

	public void output(String message) throws IOException
	{
		output(message, 2);
	}

	/**
	 * The order argument is not read, so both overloads behave the same.
	 */
	public void output(String message, int order) throws IOException
	{
			System.out.println(message);
			if (logMessage == null) {
				logMessage = new String();
			}
			// With no active log, messages go only to the console.
			if (logFile == null) {
				return;
			}
			logMessage = (new StringBuilder(logMessage)).append(message).append("\n").toString();
			// Example: with 4990 characters buffered, a 20-character message plus its newline
			// makes 5011, so everything is written, flushed and the buffer cleared.
			if (logMessage.length() >= 5000)
			{
				try
				{
					fw.write(logMessage.toCharArray());
					fw.flush();
					logMessage = "";
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
	}

	private String getDate()
	{
		DateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date();
		return fmt.format(date);
	}

	private String getTime()
	{
		DateFormat fmt = new SimpleDateFormat("hh-mm-ss");
		Date date = new Date();
		return fmt.format(date);
	}

	private FileWriter createFileWriter(String logFile) throws IOException
	{
		tempLogFileLocation=logFileLocation + logFile;
		File logFileObj=new File(tempLogFileLocation);
		// true opens the file in append mode, so a file with the same name is extended rather than
		// replaced.
		FileWriter fileWriter = new FileWriter(logFileObj, true);
		this.output("Created log file: " + tempLogFileLocation);
		return fileWriter;
	}

	public static Properties readProperties()throws IOException
	{
		Properties props=new Properties();

		FileInputStream fileInputStream = null;

		try
		{
			// The path is wt.home, the separator, then the fixed name; if wt.home was missing,
			// userDir is an empty string.
			fileInputStream = new FileInputStream(userDir+dirSeperator+"removeLCHistory.properties");
			props.load(fileInputStream);
	    }
		catch (IOException e)
	    {
			System.out.println("...................................................................................................");
			System.out.println("Error while reading properties file.");
	    	System.out.println("Please create removeLCHistory.proterties file in current working directory with following values..");
	    	System.out.println("mode= report OR remove  This is REQUIRED attribute.");
	    	System.out.println("objectType=wt.change2.WTChangeOrder2  This is REQUIRED attribute.");
	    	System.out.println("state=RELEASED  This is REQUIRED attribute.");
	    	System.out.println("objectNumber= 00021,00001,00018,... This is OPTIONAL attribute. Comma seperated list of object numbers. ");
	    	System.out.println("versionOrRevision=A,B,C,...  This is OPTIONAL attribute. Comma seperated list of versions or revisions.");
	    	System.out.println("organizationName=Demo Organization  This is REQUIRED attribute.");
	    	System.out.println("promotedBy=Administrator  This is OPTIONAL attribute.");
	    	System.out.println("promotedOnDate=07-12-2011  This is OPTIONAL attribute in 'MM-DD-YYYY' format.");
	    	System.out.println("chunkSize=3 This is OPTIONAL attribute. Default value is 100. It is used in remove mode only to delete history data with chunk size records at a time.");
	    	System.out.println("...................................................................................................");
	    	// Rethrows after printing the expected keys, so the caller gets no properties object.
	    	throw e;
	    }
		finally
		{
			if (fileInputStream != null)
			{
				try
				{
					fileInputStream.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}

		return props;
	}
}
