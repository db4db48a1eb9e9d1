/*
 * Wraps one Jackson ObjectMapper configured in the constructor and converts between JSON strings
 * and objects. Each read method returns null for null or empty input. On a parse error it passes
 * the exception to DebugLog.log and returns null instead of throwing, so callers must check for
 * null. toJson handles write errors the same way.
 */
package com.torvilor.weimai.util;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * Jackson
 **/
public class JsonMapper {
    private ObjectMapper mapper = new ObjectMapper();

    public JsonMapper(){
        this(null);
    }

    /**
     * A null include keeps Jackson's default inclusion. Unknown-property failures are disabled in
     * every case, so JSON keys with no matching property are skipped instead of aborting the read.
     */
    public JsonMapper(JsonInclude.Include include) {
        if (include != null) {
            mapper.setSerializationInclusion(include);
        }
        mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
    }

    /**
     * Builds a generic type for fromJsonType; for example, parametricType(List.class, Item.class)
     * describes List<Item>.
     */
    public JavaType parametricType(Class<?> c, Class<?>... p) {
        return mapper.getTypeFactory().constructParametricType(c, p);
    }

    public <T> T fromJson(String jsonStr, TypeReference<T> typeReference) {
        T t = null;
        if (!TextUtils.isEmpty(jsonStr)) {
            try {			
                t = mapper.readValue(jsonStr, typeReference);
            } catch (IOException e) {
                DebugLog.log("parse--json string error:"+e);
            }
        }
        return t;
    }

    public <T> T fromJsonType(String jsonStr, JavaType javaType) {
        T t = null;
        if (!TextUtils.isEmpty(jsonStr)) {
            try {				
                Object obj = mapper.readValue(jsonStr, javaType);
                // The cast is unchecked, so a mismatched T surfaces as a ClassCastException where
                // the caller uses the result, not here.
                t = (T) obj;
            } catch (IOException e) {
                DebugLog.log("parse--json string error:"+e);
            }
        }		
        return t;
    }

    public <T> T fromJsonClass(String jsonStr, Class<T> clazz) {
        T t = null;
        if (!TextUtils.isEmpty(jsonStr)) {
            try {					
                t = mapper.readValue(jsonStr, clazz);
            } catch (IOException e) {
                DebugLog.log("parse json string error:" + jsonStr +  e);
            }
        }		
        return t;
    }

    public String toJson(Object object) {
        String jsonStr = null;
        try {
            jsonStr = mapper.writeValueAsString(object);
        } catch (IOException e) {
            DebugLog.log("write to json string error:" + object + e);
        }
        return jsonStr;
    }
}
