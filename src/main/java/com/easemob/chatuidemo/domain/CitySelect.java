/*
 * Serializable holder of five public string fields, each paired with a getter and setter that read
 * or replace it directly; nothing validates the values, so any field stays null until set.
 */
package com.easemob.chatuidemo.domain;

import java.io.Serializable;

public class CitySelect implements Serializable{
 public String builid;
 public String centid;
 public String danyuan;
 public String lou;
 public String qishu;
	public String getBuilid() {
	return builid;
}
public String getCentid() {
	return centid;
}
public String getDanyuan() {
	return danyuan;
}
public String getLou() {
	return lou;
}
public String getQishu() {
	return qishu;
}
public void setBuilid(String builid) {
	this.builid = builid;
}
public void setCentid(String centid) {
	this.centid = centid;
}
public void setDanyuan(String danyuan) {
	this.danyuan = danyuan;
}
public void setLou(String lou) {
	this.lou = lou;
}
public void setQishu(String qishu) {
	this.qishu = qishu;
}
}
