/*
 * Mutable bean holding a numeric type, a description, a sender uid, a version string and a count.
 * The nested enum turns the raw type code into a named kind.
 */
package com.torvilor.weimai.model;

public class GetuiData {
	private int type;
	private String desc;
	private String fromuid;
	private String version;
	private int num;

	public String getDesc() {
		return desc;
	}

	public String getFromuid() {
		return fromuid;
	}

	public int getNum() {
		return num;
	}

	public int getType() {
		return type;
	}

	public String getVersion() {
		return version;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setFromuid(String fromuid) {
		this.fromuid = fromuid;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public static enum GetuiDataType{
		None(0), Chat(1);

		private GetuiDataType(int typeCode) {
			this.typeCode = typeCode;
		}

		private final int typeCode;

		/**
		 * Scans values() in order and returns the first constant whose code matches. Any unmatched
		 * code, such as 7, falls back to None instead of returning null or throwing.
		 */
		public static GetuiDataType from(int typeCode) {
			for (GetuiDataType c : GetuiDataType.values()) {
				if (c.getTypeCode() == typeCode) {
					return c;
				}
			}
			return None;
		}

		public int getTypeCode() {
			return typeCode;
		}
	}
}
