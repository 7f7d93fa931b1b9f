/*
 * Reads, writes and removes typed values in Android SharedPreferences files, plus whole objects
 * stored as text. Each public method builds an Options request with createOptions, sets its action
 * and value fields, and hands it to prepareSharedPreferences. That method opens the named file (or
 * qxwz_sdk_sp when none is given) in private mode and performs that single action. For reads, it
 * writes the stored value back into the request's value field, which the getter then returns.
 * Objects are Java-serialized, Base64-encoded and saved through the string path, and most failures
 * are printed and swallowed, so reads fall back to the caller's default.
 */
package com.qx.wz.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * sp存储
 */
public final class SharedUtil {

    private final static String TAG = SharedUtil.class.getSimpleName();

    /**
     * Each action name selects one branch of the switch in prepareSharedPreferences. A get and a
     * set exist for String, int, long, bool and float, and removal is shared by all types.
     */
    private final static String ACTION_REMOVE = "ACTION_REMOVE";

    // String
    private final static String ACTION_GET_STRING = "ACTION_GET_STRING";
    private final static String ACTION_SET_STRING = "ACTION_SET_STRING";
    // int
    private final static String ACTION_GET_INT = "ACTION_GET_INT";
    private final static String ACTION_SET_INT = "ACTION_SET_INT";
    // long
    private final static String ACTION_GET_LONG = "ACTION_GET_LONG";
    private final static String ACTION_SET_LONG = "ACTION_SET_LONG";
    // bool
    private final static String ACTION_GET_BOOL = "ACTION_GET_BOOL";
    private final static String ACTION_SET_BOOL = "ACTION_SET_BOOL";
    // float
    private final static String ACTION_GET_FLOAT = "ACTION_GET_FLOAT";
    private final static String ACTION_SET_FLOAT = "ACTION_SET_FLOAT";

    // 默认文件名
    private final static String QX_SP_FILENAME = "qxwz_sdk_sp";

    /**
     * Only static helpers are offered, so construction is refused even through reflection by
     * throwing.
     */
    private SharedUtil() {
        throw new AssertionError();
    }


    /**
     * A per-call request and result record: callers fill key, file and action, and for reads
     * prepareSharedPreferences overwrites the matching value field with what it found. Each value
     * field starts equal to its default field, so an untouched read yields the default.
     */
    private static class Options {

        private Context mContext;
        private String mFileName;
        private String mAction;
        private String mKey;
        private String strValue;
        private String strDefaultValue;
        private int intValue;
        private int intDefaultValue;
        private long longValue;
        private long longDefaultValue;
        private float floatValue;
        private float floatDefaultValue;
        private double doubleValue;
        private double doubleDefaultValue;
        private boolean boolValue;
        private boolean boolDefaultValue;

        /**
         * Copies every builder field one for one, so an Options mirrors exactly what was set on
         * the builder.
         */
        private Options(Builder builder) {
            mContext = builder.mContext;
            mFileName = builder.mFileName;
            mAction = builder.mAction;
            mKey = builder.mKey;
            strValue = builder.strValue;
            strDefaultValue = builder.strDefaultValue;
            intValue = builder.intValue;
            intDefaultValue = builder.intDefaultValue;
            longValue = builder.longValue;
            longDefaultValue = builder.longDefaultValue;
            floatValue = builder.floatValue;
            floatDefaultValue = builder.floatDefaultValue;
            doubleValue = builder.doubleValue;
            doubleDefaultValue = builder.doubleDefaultValue;
            boolValue = builder.boolValue;
            boolDefaultValue = builder.boolDefaultValue;
        }

        /**
         * Fluent builder: each setter stores one field and returns the same builder so calls can
         * be chained before build.
         */
        public static class Builder {

            private Context mContext;
            private String mFileName;
            private String mAction;
            private String mKey;
            private String strValue;
            private String strDefaultValue;
            private int intValue;
            private int intDefaultValue;
            private long longValue;
            private long longDefaultValue;
            private float floatValue;
            private float floatDefaultValue;
            private double doubleValue;
            private double doubleDefaultValue;
            private boolean boolValue;
            private boolean boolDefaultValue;


            /**
             * Keeps the application context rather than the one passed in, so a stored Options
             * does not pin an Activity. A null context is ignored, leaving mContext null, which
             * makes prepareSharedPreferences return without touching storage.
             */
            public Builder context(Context context) {
                if (context != null) {
                    mContext = context.getApplicationContext();
                }

                return this;
            }

            public Builder action(String action) {
                mAction = action;
                return this;
            }

            public Builder fileName(String fileName) {
                mFileName = fileName;
                return this;
            }

            public Builder key(String key) {
                mKey = key;
                return this;
            }

            public Builder strValue(String str) {
                strValue = str;
                return this;
            }

            public Builder strDefaultValue(String str) {
                strDefaultValue = str;
                return this;
            }

            public Builder intValue(int intV) {
                intValue = intV;
                return this;
            }

            public Builder intDefaultValue(int intV) {
                intDefaultValue = intV;
                return this;
            }

            public Builder longValue(long longV) {
                longValue = longV;
                return this;
            }

            public Builder longDefaultValue(long longV) {
                longDefaultValue = longV;
                return this;
            }

            public Builder floatValue(float floatV) {
                floatValue = floatV;
                return this;
            }

            public Builder floatDefaultValue(float floatV) {
                floatDefaultValue = floatV;
                return this;
            }

            public Builder doubleValue(double doubleV) {
                doubleValue = doubleV;
                return this;
            }

            public Builder doubleDefaultValue(double doubleV) {
                doubleDefaultValue = doubleV;
                return this;
            }

            public Builder boolValue(boolean boolV) {
                boolValue = boolV;
                return this;
            }

            public Builder boolDefaultValue(boolean boolV) {
                boolDefaultValue = boolV;
                return this;
            }

            public Options build() {
                return new Options(this);
            }
        }

        public Context getContext() {
            return mContext;
        }

        public String getFileName() {
            return mFileName;
        }

        public String getAction() {
            return mAction;
        }

        public String getKey() {
            return mKey;
        }

        public String getStrValue() {
            return strValue;
        }

        public String getStrDefaultValue() {
            return strDefaultValue;
        }

        public int getIntValue() {
            return intValue;
        }

        public int getIntDefaultValue() {
            return intDefaultValue;
        }

        public long getLongValue() {
            return longValue;
        }

        public long getLongDefaultValue() {
            return longDefaultValue;
        }

        public float getFloatValue() {
            return floatValue;
        }

        public float getFloatDefaultValue() {
            return floatDefaultValue;
        }

        public double getDoubleValue() {
            return doubleValue;
        }

        public double getDoubleDefaultValue() {
            return doubleDefaultValue;
        }

        public boolean isBoolValue() {
            return boolValue;
        }

        public boolean isBoolDefaultValue() {
            return boolDefaultValue;
        }
    }


    /**
     * Shortcut that targets the default preferences file.
     */
    private static Options createOptions(Context context, String key) {
        return createOptions(context, QX_SP_FILENAME, key);
    }

    /**
     * Fills every default with a neutral value ("", 0, 0, 0.0, 0f, false); the public getters then
     * overwrite the one default their type uses.
     */
    private static Options createOptions(Context context, String fileName, String key) {
        return createOptions(context, fileName, key, "", 0, 0,
                               0.0d, 0f, false);
    }

    /**
     * 构造配置
     */
    private static Options createOptions(Context context, String fileName,
                                        String key, String strDefault,
                                        int intDefault, long longDefault,
                                        double doubleDefault, float floatDefault,
                                        boolean booleanDefault) {
        // The context is handed to ObjectUtil.checkNonNull with a message before any builder work.
        ObjectUtil.checkNonNull(context, "The Context is null!");

        // Each value field is seeded with the same number as its default field, so for example a
        // get whose read is skipped still reports that default.
        return new Options.Builder()
                              .context(context)
                              .fileName(fileName)
                              .key(key)
                              .strValue(strDefault)
                              .strDefaultValue(strDefault)
                              .intValue(intDefault)
                              .intDefaultValue(intDefault)
                              .longValue(longDefault)
                              .longDefaultValue(longDefault)
                              .doubleValue(doubleDefault)
                              .doubleDefaultValue(doubleDefault)
                              .floatValue(floatDefault)
                              .floatDefaultValue(floatDefault)
                              .boolValue(booleanDefault)
                              .boolDefaultValue(booleanDefault)
                              .build();
    }


    /**
     * Single place where storage is touched: validates the request, resolves the file, then runs
     * exactly one action and returns the same Options it was given.
     */
    private static Options prepareSharedPreferences(Options opt) {

        // 基本参数不能为空
        if (opt == null || opt.getContext() == null
                    || StringUtil.isBlank(opt.getKey())) {
            // With no context or a blank key, nothing is read or written and the value fields keep
            // their seeded defaults; for example getPreferInt with key " " and default 7 returns
            // 7.
            return opt;
        }

        // A blank or null file name falls back to the default file, so every overload reaches a
        // real file.
        String fileName = QX_SP_FILENAME;
        if (!StringUtil.isBlank(opt.getFileName())) {
            fileName = opt.getFileName();
        }

        Context context = opt.getContext();
        String key = opt.getKey();

        try {
            // 打开指定名字的preferences，如果存在则打开它，否则创建新的Preferences
            SharedPreferences sp =
                    context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
            // An editor is opened for every action, reads included; read branches simply never
            // commit it.
            SharedPreferences.Editor editor = sp.edit();

            // String switch on the action; an action matching no case reaches the default branch
            // and does nothing.
            switch (opt.getAction()) {
                case ACTION_REMOVE:
                    editor.remove(key);
                    // commit writes synchronously and blocks until the file is saved, so a read
                    // right after a set sees the new value.
                    editor.commit();
                    break;
                case ACTION_SET_STRING:
                    editor.putString(key, opt.getStrValue());
                    editor.commit();
                    break;
                case ACTION_GET_STRING:
                    // Reads store their result back into the request, which is how the value
                    // reaches the public getter; a missing key yields the default field.
                    opt.strValue = sp.getString(key, opt.getStrDefaultValue());
                    break;
                case ACTION_SET_INT:
                    editor.putInt(key, opt.getIntValue());
                    editor.commit();
                    break;
                case ACTION_GET_INT:
                    // SharedPreferences throws ClassCastException when the key holds another type;
                    // the catch below then leaves intValue at its seeded default.
                    opt.intValue = sp.getInt(key, opt.getIntDefaultValue());
                    break;
                case ACTION_SET_LONG:
                    editor.putLong(key, opt.getLongValue());
                    editor.commit();
                    break;
                case ACTION_GET_LONG:
                    opt.longValue = sp.getLong(key, opt.getLongDefaultValue());
                    break;
                case ACTION_SET_FLOAT:
                    editor.putFloat(key, opt.getFloatValue());
                    editor.commit();
                    break;
                case ACTION_GET_FLOAT:
                    opt.floatValue = sp.getFloat(key, opt.getFloatDefaultValue());
                    break;
                case ACTION_SET_BOOL:
                    editor.putBoolean(key, opt.isBoolValue());
                    editor.commit();
                    break;
                case ACTION_GET_BOOL:
                    // Reads the default straight from the field rather than through its getter;
                    // the value is the same.
                    opt.boolValue = sp.getBoolean(key, opt.boolDefaultValue);
                    break;
                default:
                    break;
            }

        } catch (Exception e) {
            // Any exception is printed and swallowed, so sets fail silently and gets return
            // whatever the value field already held, normally the default.
            e.printStackTrace();
        }

        return opt;
    }

    // ------------------- common :  -------------------

    /**
     * 清除配置
     *
     * @param context
     * @param key
     */
    public static void delPrefer(Context context, String key) {
        // Removes the key from the default file.
        delPrefer(context, QX_SP_FILENAME, key);
    }

    /**
     * 清除指定文件中指定key的配置
     *
     * @param context
     * @param fileName
     * @param key
     */
    public static void delPrefer(Context context, String fileName, String key) {

        // A removal request needs only file and key; the value fields built here are ignored by
        // the remove branch.
        Options opt = createOptions(context, fileName, key);
        opt.mAction = ACTION_REMOVE;

        prepareSharedPreferences(opt);
    }

    // ------------------- String :  -------------------

    /**
     * get String
     *
     * @param context
     * @param key
     * @return
     */
    public static String getPreferStr(Context context, String key) {
        // With no caller default, a missing key yields the empty string.
        return getPreferStr(context, QX_SP_FILENAME, key, "");
    }


    public static String getPreferStr(Context context, String key,
                                     String defaultStr) {
        return getPreferStr(context, QX_SP_FILENAME, key, defaultStr);
    }

    public static String getPreferStr(Context context, String fileName,
                                     String key, String defaultStr) {
        // The fresh Options has "" as its string default, which is replaced just below with the
        // caller's value.
        Options opt = createOptions(context, fileName, key);
        opt.mAction = ACTION_GET_STRING;
        // The value field starts at the caller's default too, so a blank key or a failed read
        // returns it.
        opt.strValue = opt.strDefaultValue = defaultStr;
        prepareSharedPreferences(opt);

        String str = "";
        if (opt != null) {
            str = opt.getStrValue();
        }

        return str;
    }

    public static void setPreferStr(Context context, String key,
                                    String content) {
        setPreferStr(context, QX_SP_FILENAME, key, content);
    }

    public static void setPreferStr(Context context, String fileName,
                                   String key, String content) {
        Options opt = createOptions(context, fileName, key);
        opt.mAction = ACTION_SET_STRING;
        // Only the value field is set; the remove or read defaults play no part in a set.
        opt.strValue = content;

        prepareSharedPreferences(opt);
    }

    // ------------------- bool :  -------------------

    public static boolean getPreferBool(Context context, String key) {
        // A missing key reads as false.
        return getPreferBool(context, QX_SP_FILENAME, key, false);
    }


    public static boolean getPreferBool(Context context, String key,
                                       boolean defValue) {
        return getPreferBool(context, QX_SP_FILENAME, key, defValue);
    }

    public static boolean getPreferBool(Context context, String fileName,
                                       String key, boolean defValue) {
        Options opt = createOptions(context, fileName, key);
        opt.mAction = ACTION_GET_BOOL;
        // Both fields take the caller's default, so a skipped or failed read reports defValue. For
        // example, getPreferBool(ctx, "f", true) with nothing stored returns true.
        opt.boolValue = opt.boolDefaultValue = defValue;
        prepareSharedPreferences(opt);

        boolean defBool = false;
        if (opt != null) {
            defBool = opt.isBoolValue();
        }

        return defBool;
    }

    public static void setPreferBool(Context context, String key,
                                     boolean value) {
        setPreferBool(context, QX_SP_FILENAME, key, value);
    }

    public static void setPreferBool(Context context, String fileName,
                                    String key, boolean content) {
        Options opt = createOptions(context, fileName, key);
        opt.mAction = ACTION_SET_BOOL;
        // The boolean is written by commit in the bool branch of prepareSharedPreferences.
        opt.boolValue = content;
        prepareSharedPreferences(opt);
    }

    // ------------------- int :  -------------------

    public static int getPreferInt(Context context, String key) {
        // A missing int reads as -1 here, unlike the 0 used for long and float.
        return getPreferInt(context, QX_SP_FILENAME, key, -1);
    }

    public static int getPreferInt(Context context, String key, int defValue) {
        return getPreferInt(context, QX_SP_FILENAME, key, defValue);
    }

    public static int getPreferInt(Context context, String fileName,
                                   String key, int defValue) {
        Options opt = createOptions(context, fileName, key);
        opt.mAction = ACTION_GET_INT;
        // The caller's default comes back when the key is missing, blank or of another type.
        opt.intValue = opt.intDefaultValue = defValue;
        prepareSharedPreferences(opt);


        // Starts from the caller's default and is then replaced by the value field, which the read
        // set either to the stored number or to that same default.
        int defaultValue = defValue;
        if (opt != null) {
            defaultValue = opt.getIntValue();
        }

        return defaultValue;
    }

    public static void setPreferInt(Context context, String key, int content) {
        setPreferInt(context, QX_SP_FILENAME, key, content);
    }

    public static void setPreferInt(Context context, String fileName,
                                    String key, int content) {
        Options opt = createOptions(context, fileName, key);
        opt.mAction = ACTION_SET_INT;
        // Overwrites the 0 seeded by createOptions with the number to store.
        opt.intValue = content;
        prepareSharedPreferences(opt);
    }

    // ------------------- long :  -------------------

    public static long getPreferLong(Context context, String key) {
        // A missing long reads as 0.
        return getPreferLong(context, QX_SP_FILENAME, key, 0L);
    }

    public static long getPreferLong(Context context, String key, long defValue) {
        return getPreferLong(context, QX_SP_FILENAME, key, defValue);
    }

    public static long getPreferLong(Context context, String fileName,
                                     String key, long defValue) {
        Options opt = createOptions(context, fileName, key);
        opt.mAction = ACTION_GET_LONG;
        // Seeds both long fields with the caller's default so every early return or caught failure
        // yields it.
        opt.longValue = opt.longDefaultValue = defValue;
        prepareSharedPreferences(opt);

        long defaultValue = defValue;
        if (opt != null) {
            defaultValue = opt.getLongValue();
        }

        return defaultValue;
    }

    public static void setPreferLong(Context context, String key,
                                     long content) {
        setPreferLong(context, QX_SP_FILENAME, key, content);
    }

    public static void setPreferLong(Context context, String fileName,
                                    String key, long content) {
        Options opt = createOptions(context, fileName, key);
        opt.mAction = ACTION_SET_LONG;
        // Stored by putLong and commit in prepareSharedPreferences.
        opt.longValue = content;
        prepareSharedPreferences(opt);
    }

    // ------------------- float :  -------------------

    public static float getPreferFloat(Context context, String key) {
        // Goes through the three-argument overload, which supplies the default file, with 0.0 as
        // the default.
        return getPreferFloat(context, key, 0.0F);
    }

    public static float getPreferFloat(Context context, String key, float defValue) {
        return getPreferFloat(context, QX_SP_FILENAME, key, defValue);
    }

    public static float getPreferFloat(Context context, String fileName,
                                     String key, float defValue) {
        Options opt = createOptions(context, fileName, key);
        opt.mAction = ACTION_GET_FLOAT;
        // Seeds both float fields with the caller's default so a missing key or a failed read
        // returns it.
        opt.floatValue = opt.floatDefaultValue = defValue;
        prepareSharedPreferences(opt);

        float defaultValue = defValue;
        if (opt != null) {
            defaultValue = opt.getFloatValue();
        }

        return defaultValue;
    }

    public static void setPreferFloat(Context context, String key,
                                     float content) {
        setPreferFloat(context, QX_SP_FILENAME, key, content);
    }

    public static void setPreferFloat(Context context, String fileName,
                                    String key, float content) {
        Options opt = createOptions(context, fileName, key);
        opt.mAction = ACTION_SET_FLOAT;
        // Stored by putFloat and commit in prepareSharedPreferences.
        opt.floatValue = content;
        prepareSharedPreferences(opt);
    }


    // 使用ObjectInputStream的readObject和ObjectOutput的writeObject来保存对象之前，必须确保该类是可序列化的

    /**
     * 将对象序列化为Base64字符串
     *
     * @param object
     */
    private static String Object2String(Object object) {
        // 定义一个ByteArrayOutputStream用于保存序列化后的对象
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Java serialization is written into the in-memory buffer, then encoded with
        // Base64.DEFAULT, which wraps long output across lines. If writeObject throws an
        // IOException, for instance NotSerializableException, it is printed and null is returned.
        ObjectOutputStream objectOutputStream = null;
        try {
            objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            // 将对象写入到ObjectOutputStream中
            objectOutputStream.writeObject(object);
            // 将序列化后的对象设置为一个Base64字符串
            String string = new String(Base64.encode(byteArrayOutputStream.toByteArray(), Base64.DEFAULT));
            // The stream is closed only on success, after the bytes have been read out of the
            // buffer.
            objectOutputStream.close();
            return string;

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 将Base64字符串反序列化为对象
     *
     * @return
     */
    private static Object String2Object(String objectString) {

        // 将objectString解码后写入到该ByteArrayInputStream中
        byte[] objectBytes = Base64.decode(objectString.getBytes(), Base64.DEFAULT);
        // The Base64 text is decoded back to the serialized bytes before any object stream is
        // opened over them.
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(objectBytes);
        ObjectInputStream objectInputStream = null;
        try {
            // Opening the stream reads the serialization header, so input that is not serialized
            // data fails here and is caught below.
            objectInputStream = new ObjectInputStream(byteArrayInputStream);
            // 从ObjectInputStream中读取一个对象
            Object object = objectInputStream.readObject();
            objectInputStream.close();
            return object;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The fileKey argument is used as the preferences file name, and the object is saved as a
     * string under key.
     */
    public static void saveObject(Context context, String fileKey, String key, Object saveObject) {
        String string = Object2String(saveObject);
        setPreferStr(context, fileKey, key, string);
    }

    /**
     * Same as above but stores into the default file through the two-argument setPreferStr.
     */
    public static void saveObject(Context context, String key, Object saveObject) {
        String string = Object2String(saveObject);
        setPreferStr(context, key, string);
    }

    /**
     * Reads the text with "" as the default, decodes it and casts it to clazz. A decode failure
     * gives null, and the cast of null is null. A stored object of another class makes clazz.cast
     * throw ClassCastException.
     */
    public static <T> T getObject(Context context, String fileKey, String key, Class<T> clazz) {
        String string = getPreferStr(context, fileKey, key, "");
        if (string != null) {
            return clazz.cast(String2Object(string));
        }
        return null;
    }

    /**
     * Default-file variant: the text comes from getPreferStr, whose missing-key default is "", and
     * is decoded and cast the same way.
     */
    public static <T> T getObject(Context context, String key, Class<T> clazz) {
        String string = getPreferStr(context, key);
        if (string != null) {
            return clazz.cast(String2Object(string));
        }
        return null;
    }

}
