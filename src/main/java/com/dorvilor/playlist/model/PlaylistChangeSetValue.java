/*
 * Holds one property value and its type name as deserialized, and turns them into an object of the
 * named type for a setter. getPropertyValue resolves the class with getPropertyClass and converts
 * with buildValue, which parses float and int values from strings, passes strings through and
 * hands other types to buildValueWithMapper. It also keeps the first original value it is given,
 * and compares and hashes on type and value only.
 */
package com.dorvilor.playlist.model;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.dorvilor.exception.ArtisanException;
import com.dorvilor.serialization.SerializedName2;
import com.dorvilor.reflection.TypeReference;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

//This is used to tell android the value of the property.
public class PlaylistChangeSetValue {

    public PlaylistChangeSetValue(){

    }

    /**
     * Stores value as a String, which the numeric and string branches of buildValue expect.
     */
    public PlaylistChangeSetValue(String value, String type) {
        this.value = value;
        this.type = type;
    }

    @SerializedName2(name="value")
    private Object value;

    @SerializedName2(name="type")
    private String type;

    public Object getValue() {
        return value;
    }

    public String getType() {
        return type;
    }

    public Object getPropertyValue(){
        Class clazz;
        try {
            clazz = getPropertyClass();
            return buildValue(clazz, value);
        } catch (Exception e) {
            // Any failure, such as an unknown class name, a non-numeric string or a null type, is
            // rethrown wrapped in ArtisanException.
            throw new ArtisanException("could not construct value for setter", e);
        }
    }

    public Object buildValue(Class<?> clazz, Object val){
        if(clazz == Float.class){
            val = Float.parseFloat((String)val);
        } else if (clazz == float.class){
            // The primitive branches autobox back into Float and Integer, since val is an Object;
            // "1.5" becomes Float 1.5 on either float path.
            val = Float.valueOf(Float.parseFloat((String)val)).floatValue();
        } else if (clazz == Integer.class){
            val = Integer.parseInt((String)val);
        } else if (clazz == int.class){
            val = Integer.valueOf(Integer.parseInt((String) val)).intValue();
        } else if (clazz == String.class || clazz == CharSequence.class){
            // Strings and CharSequences return the stored value unchanged, without a cast.
            return val;
        } else {
            val = buildValueWithMapper(clazz, val);
        }

        return val;
    }

    /**
     * This method can return a type token for types that might need parsed
     * at a later time.
     */
    private Map<Class, Type> getTokens(){
        Map<Class,Type> tokens = new HashMap<Class,Type>();


        TypeReference<ColorStateList> typeToken = new TypeReference<ColorStateList>(){};
        Type colorStateListType = typeToken.getType();
        TypeReference<Drawable> drawableTypeToken = new TypeReference<Drawable>(){};
        Type drawableType = drawableTypeToken.getType();
        TypeReference<Typeface> fontTypeToken = new TypeReference<Typeface>(){};
        Type fontType = fontTypeToken.getType();

        tokens.put(ColorStateList.class, colorStateListType);
        tokens.put(Drawable.class, drawableType);
        tokens.put(Typeface.class, fontType);
        return tokens;
    }

    /**
     * Builds values of types not handled by buildValue; subclasses may override this.
     * By default returns a plain new Object.
     */
    public Object buildValueWithMapper(Class<?> clazz, Object val){
        return new Object();
    }

    public Class<?> getPropertyClass() throws ClassNotFoundException {

        // Class.forName cannot load primitive names, so "float" and "int" map to their primitive
        // classes; other types must be full class names such as java.lang.String.
        if(type.equals("float")){
            return float.class;
        } else if (type.equals("int")){
            return int.class;
        }

        return Class.forName(type);
    }

    /**
     * Transient and left out of equals and hashCode.
     */
    private transient Object originalValue;
    private transient boolean originalValueSet;


    public Object getOriginalValue() {
        return originalValue;
    }

    public void setOriginalValue(Object originalValue){
        // Only the first call stores a value, even when that value is null; later calls are
        // ignored, so the first value given is kept.
        if(!originalValueSet){
            this.originalValue = originalValue;
            originalValueSet = true;
        }

    }

    @Override
    public boolean equals(Object another) {
        if (another == null) {
            return false;
        }
        if (another == this) {
            return true;
        }
        if (!(another instanceof PlaylistChangeSetValue)) {
            return false;
        }
        PlaylistChangeSetValue that = (PlaylistChangeSetValue) another;

        // A null type or value matches only null on the other side; otherwise value equality uses
        // the stored object's equals.
        boolean typesAreEqual = (this.type == null ? that.getType() == null : this.type.equals(that.getType()));
        boolean valuesAreEquals = (this.value == null ? that.getValue() == null : this.value.equals(that.getValue()));

        return typesAreEqual && valuesAreEquals;
    }

    @Override
    public int hashCode() {
        int hashCode = 53;

        hashCode = hashCode * 37 + (type == null ? 0 : type.hashCode());
        hashCode = hashCode * 37 + (value == null ? 0 : value.hashCode());

        return hashCode;
    }



}
