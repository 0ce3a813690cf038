package com.zaltaren.bean;

/**
 * Holds one row of the UP table (user name, password, login time).
 */
public class UP {
	private int ID;
	private String U;
	private String P;
	private String LT;
	
	public void setId(int id) {
		ID = id;
	}
	
	public void setU(String u) {
		U = u;
	}
	
	public void setP(String p) {
		P = p;
	}
	
	public void setLT(String lT) {
		LT = lT;
	}
}
