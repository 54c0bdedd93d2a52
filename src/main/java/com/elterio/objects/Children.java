package com.elterio.objects;

/**
 * Age and sex of one living child; age "0" means not filled in, sex true means male.
 */
public class Children {

	private String age = "0";
	private boolean sex = true;

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public boolean getSex() {
		return sex;
	}

	public void setSex(boolean sex) {
		this.sex = sex;
	}
}
