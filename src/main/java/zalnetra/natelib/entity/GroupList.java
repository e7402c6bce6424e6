package zalnetra.natelib.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 친구 그룹 리스트를 관리하는 클래스
 */
public class GroupList {
	private ArrayList<NateGroup> groups=null;
	
	public GroupList(){
		groups=new ArrayList<NateGroup>();
	}

	/**
	 * Indexes past 0 are padded the same way as add(int, NateGroup).
	 */
	public GroupList(int index, NateGroup group){
		groups=new ArrayList<NateGroup>();
		add(index, group);
	}
	
	/**
	 * Groups are matched by number only; "미분류", numbered locally, holds no number.
	 */
	public boolean isNew(NateGroup ngroup){
		for(int i=0 ; i < groups.size(); i++){
			if(groups.get(i).getNumber().equals(ngroup.getNumber()) && !groups.get(i).getName().equals("미분류")){
				return false;
			}
		}
		return true;
	}

	/**
	 * 그룹 추가
	 * @param group
	 */
	public void add(int index, NateGroup group){
		int n=groups.size();
		// Pads with placeholder groups until add(index) is valid: size 2, index 4 adds groups "2"
		// and "3" with visibility "N", which sortGroup drops.
		while(index > groups.size()){
			groups.add(n, new NateGroup("N", String.valueOf(n),"~not Group"));
			n++;
		}
		
		//리스트에 포함되어있지 않거나, "미분류" 그룹이면 추가함
		if( isNew(group) || group.getName().equals("미분류") ){
			groups.add(index, group);
		}
	}
	
	/**
	 * 그룹리스트에 해당 그룹에 친구를 추가한다
	 * @param friend
	 */
	public void addFriend(int index, NateFriend friend){
		groups.get(index).addList(friend);
	}
	
	/**
	 * 네이트 ID로 친구 제거
	 * @param nateId
	 */
	public void removeFriend(String nateId){
		//모든 그룹에서 대상친구 찾기
		for( int i=0; i < groups.size(); i++){
			NateFriend friend=groups.get(i).get().getFriend(nateId);
			if(friend!=null){
				groups.get(i).get().remove(friend);
				return;
			}
		}
	}
	
	/**
	 * 그룹 객체로 제거
	 * @param group
	 */
	public void remove(NateGroup group){
		groups.remove(group);
	}
	
	public void clear(){
		groups.clear();
	}
	
	/**
	 * 그룹 개수 조사
	 * @return
	 */
	public int count(){
		return groups.size();
	}
	
	/**
	 * 네id출력
	 */
	public void listNameId(){
		for(int i=0;i<groups.size();i++){
			groups.get(i).listNameId();
		}
	}
	
	/**
	 * 이름(닉)출력
	 */
	public void listNameNick(){
		for(int i=0;i<groups.size();i++){
			groups.get(i).listNameNick();
		}
	}
	
	public int length(){
		return groups.size();
	}
	
	public NateGroup get(int i){
		return groups.get(i);
	}
	
	/**
	 * 그룹 소팅
	 * Visible값이 Y인것만 출력
	 */
	@SuppressWarnings("unchecked")
	public void sortGroup(){
 		ArrayList<NateGroup> sorted= new ArrayList<NateGroup>();
		for(int i=0; i < groups.size(); i++){
			if(groups.get(i).getVisual().equals("Y")){
				sorted.add(groups.get(i));
			}
		}
		// Groups not marked "Y" are removed from the list for good, and lists obtained earlier
		// from getList() no longer reflect it.
		groups=sorted; 
		
		Collections.sort(groups, new Comparator(){

			public int compare(Object o1, Object o2){
				return compareGroups((NateGroup)o1, (NateGroup)o2);
			}

			/**
			 * 그룹 이름별 소팅 규칙 정의 (미분류시 무조건 뒤로)
			 * @param g1
			 * @param g2
			 * @return
			 */
			int compareGroups(NateGroup g1, NateGroup g2){
				String gname1=g1.getName();
				String gname2=g2.getName();
				if(gname1.equals(gname2)){
					return 0;
				}else if(gname1.equals("미분류")){
					return 1; //미분류는 리스트 맨 뒤에
				}else if(gname2.equals("미분류")){
					return -1;
				}else if( gname1.equals("기타") ){
					return 1; //기타도 맨 뒤에
				}else if(gname2.equals("기타")){
					return -1;
				}

				//그룹이름(1byte 섞임) VS 그룹이름(1byte 섞임)  둘다 한글인 경우
				if( gname1.charAt(0) >= (char)(44032) && gname2.charAt(0) >= (char)(44032) ){
					return gname1.compareTo(gname2);
					
				//그룹이름1(1byte 섞임) VS 그룹이름2(영어)
				}else if( gname1.charAt(0) >= (char)(44032) && gname2.charAt(0) < (char)(44032) ){
					return -1; //그룹2를 리스트 맨 뒤로
				}else if( gname2.charAt(0) >= (char)(44032) ){
					return 1; //그룹1(영어)을 뒤로
				}else{
					//그룹이름1(영어) VS 그룹이름2(영어)
					return g1.getName().compareTo(g2.getName());
				}
			}
		});
		
		//각 그룹의 친구 리스트도 소팅
		for(NateGroup gp: groups){
			// Friends are ordered by the current BuddyView mode.
			gp.sortList();
		}
	}

	/**
	 * ID를 검색하여 태그 정보를 변경처리
	 * @param id
	 * @param tag
	 * @param nick
	 * @param name
	 * @param comment
	 * @return
	 */
	public boolean setFriendStatus(String id, String tag, String nick, String name, String comment) {
		for(int i=0; i < groups.size(); i++){
			// The first group that accepts the update wins.
			if(groups.get(i).get().setFriendStatus(id, tag, nick, name, comment)){
				return true;
			}
		}
		return false;
	}
	
	public NateFriend getFriend(String id){
		for(int i=0; i < groups.size(); i++){
			NateFriend f = groups.get(i).get().getFriend(id);
			if(f != null){
				return f;
			}
		}
		return null;
	}
	
	public NateFriend getFriendUid(String uid){
		for(int i=0; i < groups.size(); i++){
			NateFriend f = groups.get(i).get().getFriendUid(uid);
			if(f != null){
				return f;
			}
		}
		return null;
	}
	
	public NateGroup getGroup(int number){
		for(NateGroup grp: groups){
			// Every number is parsed, so a non-numeric group number throws NumberFormatException.
			if(Integer.parseInt(grp.getNumber())==number){
				return grp;
			}
		}
		return null;
	}
	
	public NateGroup getGroup(String name){
		for(NateGroup grp: groups){
			if(grp.getName().equals(name)){
				return grp;
			}
		}
		return null;
	}

	public ArrayList<NateGroup> getList(){
		// Live list; callers' changes affect this object.
		return groups;
	}
	
	public static void main(String[] args){
		GroupList groups=new GroupList();
		groups.clear();
	}
}
