package com.Belsaren.reddionic;

/**
 * Plain holder for a user's account fields. Nothing is validated, and a field that is never set
 * keeps its Java default: 0, false or null.
 */
public class AboutData {

	private int comment_karma;
	/**
	 * Creation times are kept as the strings given and never parsed; created and created_utc are
	 * stored separately.
	 */
	private String created;
	private String created_utc;
	private boolean has_mail;
	private boolean has_mod_mail;
	private String id;
	private boolean is_gold;
	private boolean is_mod;
	private int link_karma;
	private String modhash;
	private String name;
	
	/**
	 * set created_utc
	 */
	public void setCreated_utc(String created_utc){
		this.created_utc = created_utc;
	}
	/**
	 * @return created utc
	 */
	public String getCreated_utc(){
		return created_utc;
	}
	
	/**
	 * set the link karma
	 */
	public void setLink_karma(int link_karma){
		this.link_karma = link_karma;
	}
	/**
	 * @return the link karma 
	 */
	public int getLink_karma(){
		return link_karma;
	}

	/**
	 * set the comment karma
	 */
	public void setComment_karma(int comment_karma){
		this.comment_karma = comment_karma;
	}
	/**
	 * @return the comment karma 
	 */
	public int getComment_karma(){
		return comment_karma;
	}
	
	/**
	 * set is_gold
	 * @param is_gold whether the user is a gold member
	 */
	public void setIs_gold(boolean is_gold){
		this.is_gold = is_gold;
	}
	/**
	 * @return is_gold
	 */
	public boolean getIs_gold(){
		return is_gold;
	}

	/**
	 * set is_mod
	 * @param is_mod whether the user is a mod
	 */
	public void setIs_mod(boolean is_mod){
		this.is_mod = is_mod;
	}
	/**
	 * @return is_mod
	 */
	public boolean getIs_mod(){
		return is_mod;
	}

	/**
	 * set the user id
	 * @param id the user's id
	 */
	public void setId(String id){
		this.id = id;
	}
	/**
	 * @return the user's id
	 */
	public String getId(){
		return id;
	}
	/**
	 * set the mod hash code
	 */
	public void setModhash(String modhash){
		this.modhash = modhash;
	}
	/**
	 * @return the mod hash 
	 */
	public String getModhash(){
		return modhash;
	}
	/**
	 * set the user name
	 */
	public void setName(String name){
		this.name = name;
	}
	/**
	 * @return the user name
	 */
	public String getName(){
		return name;
	}
	/**
	 * set user's mail info
	 */
	public void setHas_mail(boolean has_mail){
		this.has_mail = has_mail;
	}
	/**
	 * @return whether user has new mail
	 */
	public boolean getHas_mail(){
		return has_mail;
	}
	/**
	 * set created date
	 */
	public void setCreated(String created){
		this.created = created;
	}
	/**
	 * @return user's created date
	 */
	public String getCreated(){
		return created;
	}
	/**
	 * set user's mod mail info
	 */
	public void setHas_mod_mail(boolean has_mod_mail){
		this.has_mod_mail = has_mod_mail;
	}
	/**
	 * This boolean's getter uses the is- prefix, while the other booleans use get-, so callers
	 * must use isHas_mod_mail.
	 */
	public boolean isHas_mod_mail() {
		return has_mod_mail;
	}
}
