package pelmerel.dfinder.bip2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;

/**
 * Reads a stream line by line on its own thread; the name decides where lines go.
 */
public class StreamGlobber implements Runnable {

   String name;
   InputStream is;
   Thread thread;
   String output;

   public StreamGlobber(String name, InputStream is, String output) {
      this.name = name;
      this.is = is;
      this.output = output;
   }

   public void start() {
      thread = new Thread(this);
      thread.start();
   }

	@Override
	public void run() {
      try {
         InputStreamReader isr = new InputStreamReader(is);
         BufferedReader br = new BufferedReader(isr);
         // The file is opened even when nothing is written to it. "rw" mode does not truncate, so
         // the "stdin" globber empties it before writing.
         RandomAccessFile file = new RandomAccessFile(output, "rw");
         if (name.compareTo("stdin")==0)
        	 file.setLength(0);
         String s;
    	 boolean err = false;
         
         while ((s = br.readLine()) != null) {
        	// Only the name "stdin" writes lines to the file; every other name prints them to
        	// standard output.
        	if (name.compareTo("stdin")==0)
        		file.writeBytes(s+ "\n");
        	else
        		System.out.println(s);
        	
        	if(name.compareTo("stderr") == 0)
        		err = true;
         }
         is.close();
         file.close();
         // Any line read under the name "stderr" ends the whole JVM with status 1.
         if(err)
         	System.exit(1);
      } catch (IOException ex) {
         System.out.println("Problem reading stream " + name + " ... " + ex.getMessage());
         ex.printStackTrace();
      }
   }
}
