/*
 * Manual run that builds a profile, uploads one status through EvnoTor and prints the
 * acknowledgement text, or null if the upload failed.
 */
package evnotor;

import application.Profile;

public class TestEvnoTor {

	public static void main(String[] args){
		
		Profile profile = new Profile("123", "Tester@Goe", "Goettingen", "bla", "how are you");
		EvnoTor twClient = new EvnoTor(profile);
		
		//uploadStatus
		String s = new String("A. Sample is good good");
		String text = twClient.uploadStatus(s);
		System.out.println(text);
	}
	
}
