package kr.co.callalin.mdev.reflect;

import com.google.gson.Gson;

/** Base of the model classes: toString() is the object's JSON. */
public class NXClassInfo {

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
