/*
 * Builds a timed event script for each of five users. It keeps the lines of DIR+uId whose first
 * field is 2 and rebuilds each tweet from the fourth field on. It then writes uId_event: "0 5000",
 * the first tweet at the start offset, each later tweet after a jittered wait, and a closing "1"
 * line with the interval.
 */
package renrorex;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.LinkedList;

public class Gossip5Generator {
	public static final String DIR = "/home/user/celebrities5/";
	public static final String[] gUsers = {"5490392","11522502","14164855","18915240","11738562"};
	/**
	 * Minutes, matched to gUsers by index, as is gStart.
	 */
	public static final int[] gInterval = {45, 45,  43,  25,  13};
	public static final int[] gStart =    {15, 30,  45,  7,  27};
	
	public void generateTimeTable(String uId, int interval, int start) {	
		try {
			LinkedList<String> tweets = new LinkedList<String>();
			
			
			BufferedReader is = new BufferedReader(new FileReader( (DIR+uId) ));
			String line = null;
			
			// add all tweets to a list
			while ((line=is.readLine())!=null) {
				line = line.trim();
				String[] split = line.split(" ");
				
				Integer mark = Integer.valueOf(split[0]);
				if (mark == 2) { //tweet
					String tweet = "";
					for (int i=3; i<split.length; i++) {
						tweet += split[i];
						tweet += " ";
					}
					
					tweets.addLast(tweet);
				}
			}
			is.close();
			
			
			PrintWriter os = new PrintWriter(new BufferedWriter(new FileWriter(DIR+uId+"_event")));
			
			os.println("0 5000");
			// Throws if the user's file has no line marked 2.
			String firstTweet = tweets.removeFirst();
			// Minutes to milliseconds: a start of 15 gives 900000.
			os.println("3 "+start*60000+" "+firstTweet);
			
			
			Iterator<String> iterator = tweets.iterator();
			while(iterator.hasNext()) {
				long tune = 1;
				// tune is -1 or 1 with even odds.
				if ( Math.random()>0.5 ) {
					tune = -1;
				}
				System.out.println(tune);
				
				// The interval plus or minus up to five minutes: with 45, from 2400000 to 3000000
				// ms.
				long waitperiod = interval*60*1000 + (long)(tune*Math.random()*5*60*1000);
			
				os.println("3 "+waitperiod+" "+iterator.next());
			}
			os.println("1 "+interval*60*1000);
			
			os.flush();
			os.close();
		} catch(IOException e) {
			e.printStackTrace();
		}
			
	}
	
	public static void main(String[] args) {
		Gossip5Generator g5g = new Gossip5Generator();
		for (int i=0;i<gUsers.length;i++) {
			g5g.generateTimeTable(gUsers[i], gInterval[i], gStart[i]);
		}
		
	}
}
