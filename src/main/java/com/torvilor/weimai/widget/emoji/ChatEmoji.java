/*
 * Holds one emoji's numeric id, face name and character string, with plain getters and setters
 * that store any value as given.
 */
package com.torvilor.weimai.widget.emoji;

/**
 * 表情实体类
 * 
 */
public class ChatEmoji {

	int id;

	String facename;

	String character;

	public String getCharacter() {
		return character;
	}

	public String getFaceName() {
		return facename;
	}

	public int getId() {
		return id;
	}

	public void setCharacter(String character) {
		this.character = character;
	}

	public void setFaceName(String faceName) {
		this.facename = faceName;
	}

	public void setId(int id) {
		this.id = id;
	}

}
