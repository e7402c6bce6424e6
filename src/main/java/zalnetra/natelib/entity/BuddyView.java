/*
 * Holds static display settings shared by the whole process: which of five name formats buddies
 * are shown and sorted by, nickname by default, plus an off flag.
 */
package zalnetra.natelib.entity;

public class BuddyView {
	public static final int VIEW_NAME=0;
	public static final int VIEW_NICK=1;
	public static final int VIEW_ID  =2;
	public static final int VIEW_NAME_ID=3;
	public static final int VIEW_NAME_NICK=4;
	private static int viewMode=VIEW_NICK;
	private static boolean offView=false;
	
	public static void setViewMode(int mod){
		viewMode=mod;
	}
	
	public static int getViewMode(){
		return viewMode;
	}
	
	public static boolean isOffView(){
		return offView;
	}
	
	public static void setOffView(boolean onf){
		offView=onf;
	}
}
