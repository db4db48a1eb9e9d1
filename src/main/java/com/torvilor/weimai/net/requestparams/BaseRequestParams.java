/*
 * Holds the common request fields shared by every params class, plus reflection that turns any
 * subclass instance into a name-to-string map. Subclasses only declare private fields and setters.
 * The map is rebuilt on every getParamsMap call, so values set later are picked up by the next
 * call.
 */
package com.torvilor.weimai.net.requestparams;

import com.torvilor.weimai.anotation.HttpParam;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 请求参数的基类. getParamsMap()把本类及子类的字段转成表单参数:
 * 参数名为字段名(或@HttpParam指定的名字), 值为null的字段不发送, static/transient字段不发送;
 * 子类字段与父类字段同名时以子类的值为准.
 */
public class BaseRequestParams {
	private String id;
	private Integer uid;
	private String token;
	private Long time;
	private String source;
	private String sign;
	private String sign_type;

	public Map<String, String> getParamsMap() {
		List<Class<?>> classes = new ArrayList<Class<?>>();
		// Walking up and inserting at index 0 orders the classes from this base down to the
		// concrete subclass, e.g. [BaseRequestParams, AddressCreateParams], so base fields come
		// first and the subclass's later puts win on a name clash.
		for (Class<?> c = getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			classes.add(0, c);
		}
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (Class<?> c : classes) {
			for (Field field : c.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
					continue;
				}
				Object value;
				try {
					field.setAccessible(true);
					value = field.get(this);
				} catch (IllegalAccessException e) {
					// A field that cannot be read is left out without an error, rather than
					// failing the whole request.
					continue;
				}
				if (value == null) {
					continue;
				}
				HttpParam httpParam = field.getAnnotation(HttpParam.class);
				String name = httpParam != null ? httpParam.value() : field.getName();
				map.put(name, String.valueOf(value));
			}
		}
		return map;
	}

	public String getSign() {
		return sign;
	}

	public String getSource() {
		return source;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public void setSign_type(String sign_type) {
		this.sign_type = sign_type;
	}

	/**
	 * Writes the same sign_type field as setSign_type.
	 */
	public void setSignType(String signType) {
		this.sign_type = signType;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setUid(Integer uid) {
		this.uid = uid;
	}
}
