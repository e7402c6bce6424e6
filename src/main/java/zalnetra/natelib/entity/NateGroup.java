package zalnetra.natelib.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 네이트 친구 그룹을 관리하는 클래스
 */
public class NateGroup {
	/**
	 * "Y" marks a visible group; sortGroup keeps only those.
	 */
	private String visual=null;
	private String number=null; //그룹번호
	private String name=null; //gp이름
	private FriendList friends=null;

	public NateGroup(String visible, String number, String name) {
		this.visual=visible;
		this.number=number;
		this.name=name;
		friends = new FriendList();
	}

	public String getVisual() {
		return visual;
	}

	public String getNumber() {
		return number;
	}

	public String getName() {
		//%20, %25 로 인코딩된 그룹 이름을 되돌린다.
		return name.replaceAll("%20", " ").replaceAll("%25", "%");
	}

	//리스트에 속해있다고 생각하는(?) 친구를 추가한다
	public void addList(NateFriend friend){
		if(friends.isNew(friend)){
			friends.add(friend);
		}
		// Runs even for a friend already present, so the back-reference points to the last group
		// it was added to.
		friend.setGroup(this); //***IMPORTANT!
	}

	//리스트에 속해있다고 생각하는(?) 친구를 제거한다
	public void removeList(NateFriend friend){
		friends.remove(friend);
		friend.setGroup(null);
	}
	
	//그룹리스트내의 친구 myID 출력 
	public void listNameId(){
		friends.listNameID();
	}
	
	//그룹리스트내의 친구 myName 출력 
	public void listNameNick(){
		friends.listNameNick();
	}
	
	//그룹내 친구 이름 정렬
	@SuppressWarnings("unchecked")
	public void sortList(){
		Collections.sort(friends.getFriendList(), new Comparator(){
			public int compare(Object o1, Object o2){
				return compareFriends( (NateFriend)o1 , (NateFriend)o2 );
			}

			/**
			 * 소팅 규칙
			 * @param f1
			 * @param f2
			 * @return
			 */
			int compareFriends(NateFriend f1, NateFriend f2){
				String name1 = null, name2 = null;
				
				// Read on every comparison; VIEW_ID and unknown modes fall to the default ID.
				switch(BuddyView.getViewMode()){
					case BuddyView.VIEW_NICK: 
						name1=f1.getNickName();
						name2=f2.getNickName();
						break;
					case BuddyView.VIEW_NAME: 
						name1=f1.getRealName();
						name2=f2.getRealName();
						break;
					case BuddyView.VIEW_NAME_NICK:
						name1=f1.getNameNick();
						name2=f2.getNameNick();
						break;
					case BuddyView.VIEW_NAME_ID:
						name1=f1.getNameID();
						name2=f2.getNameID();
						break;
					default:  //ID
						name1=f1.getNateID();
						name2=f2.getNateID();
						break;
				}
				// Case-sensitive, by UTF-16 code units; a null name in the active mode throws
				// during the sort.
				return name1.compareTo(name2);
			}
		});
	}
	
	public ArrayList<NateFriend> getList(){
		// Live list; sortList reorders it in place.
		return friends.getFriendList();
	}

	/**
	 * 그룹리스트에 전체 친구 리스트를 가져온다.
	 * @return 그룹의 전체 친구리스트
	 */
	public FriendList get() {
		return friends;
	}
	
	public String toString(){
		return name;
	}

	public static void main(String[] args){
	}

	public void setName(String name) {
		this.name = name;
	}
}
