package com.torvilor.weimai.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CategoryNode {
	
	private int id;
	
	private String name;
	
	/**
	 * Starts empty; setChildren(null) would make findNode throw a NullPointerException on the
	 * first non-matching node.
	 */
	private List<CategoryNode> children = new ArrayList<CategoryNode>();
	
	public CategoryNode() {}
	
	public CategoryNode(int id, String name) {
		this.id = id;
		this.name = name;
	}
	
	/**
	 * Depth-first search that returns the first match in child order, or null. A matching subtree
	 * is searched twice, once to test and once to fetch.
	 */
	private CategoryNode findNodeByPid(CategoryNode node, int id){
		CategoryNode resNode = null;
		if (node.getId() == id) {
			resNode = node;
		} else {
			List<CategoryNode> children = node.getChildren();
			for (CategoryNode child : children) {
				if (findNodeByPid(child, id) != null) {
					resNode = findNodeByPid(child, id);
					break;
				}
			}
		}
		
		return resNode;
	}
	
	/**
	 * This node is checked first, so findNode(getId()) returns this.
	 */
	public CategoryNode findNode(int id){
		return findNodeByPid(this, id);
	}

	
	/**
	 * @return the children
	 */
	public List<CategoryNode> getChildren() {
		return children;
	}

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param children the children to set
	 */
	public void setChildren(List<CategoryNode> children) {
		this.children = children;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}	
}
