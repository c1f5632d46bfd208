/*
 * Base class for concrete API calls. Each instance is the JSON body it sends and the source of its
 * query parameters. The constructor installs the request step and then the parse step. A subclass
 * must call configure before running so that the options and response type exist. getParams reads
 * annotated, non-null fields by reflection each time the options are fetched. A tag map lets
 * callers attach their own values to a command.
 */
package com.obsaria.poputchik.api;

import android.content.Context;

import com.obsaria.poputchik.fun.FunList;
import com.obsaria.poputchik.fun.Func1;
import com.obsaria.poputchik.preferences.HostPortManager;
import com.obsaria.poputchik.server.Command;
import com.obsaria.poputchik.server.ServerSuperCommand;
import com.obsaria.poputchik.utils.Utils;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public abstract class BaseRestSuperCommand2 extends ServerSuperCommand {

    private static final String ID_KEY = "id_key1231230321j";

    private RestOptions2 restOptions;
    private Class<? extends BaseResponse2> responseType;
    protected static final String API_PREFIX = "/v16/";
    private Map<String, Object> mTags = new HashMap<>();

    /**
     * The order matters, because the parse step reads the storage entries the request step writes.
     */
    public BaseRestSuperCommand2() {
        setList(Arrays.asList(new Command[]{new BaseRestRequestCommand2(), new BaseRestParseCommand2()}));
    }

    public RestOptions2 getRestOptions() {
        // configure must have run, or restOptions is null. The params list is rebuilt from the
        // current field values on every call.
        restOptions.params = getParams();
        return restOptions;
    }

    public void setRestOptions(RestOptions2 restOptions) {
        this.restOptions = restOptions;
    }

    public void setResponseType(Class<? extends BaseResponse2> responseType) {
        this.responseType = responseType;
    }

    public Class<? extends BaseResponse2> getResponseType() {
        return responseType;
    }

    /**
     * Host and port come from HostPortManager for the given context; the protocol stays at the
     * builder default, HTTP.
     */
    protected void configure(Context context, String path, RestOptions2.Method method, Class responseType) {
        Utils.Touple2<String, Integer> hostPort = HostPortManager.INSTANCE.getHostAndPort(context);
        setRestOptions(
            new RestOptions2.Builder()
                    .api(hostPort.first)
                    .path(path)
                    .content(this)
                    .method(method)
                    .port(hostPort.second)
                    .build()
        );
        setResponseType(responseType);
    }

    /**
     * With no host, path must be a full URI, since the request step parses it directly.
     */
    protected void configure(String path, RestOptions2.Method method, Class responseType) {
        setRestOptions(
                new RestOptions2.Builder()
                        .path(path)
                        .content(this)
                        .method(method)
                        .build()
        );
        setResponseType(responseType);
    }

    public List<BasicNameValuePair> getParams() {
        // Superclass fields are included, so annotated fields of any ancestor count.
        FunList<Field> declaredFields = FunList.newList(getDeclaredFields(getClass(), true));
        FunList<Field> annotatedFields = FunList.newList(declaredFields.filter(new Func1<Field, Boolean>() {
            @Override
            public Boolean call(Field field) {
                Boolean b;
                try {
                    field.setAccessible(true);
                    // Only annotated fields with a non-null value qualify, so null fields are left
                    // out of the query. setAccessible lets private fields be read.
                    b = field.isAnnotationPresent(HttpGetProperty.class) && (field.get(BaseRestSuperCommand2.this) != null);
                } catch (IllegalAccessException e) {
                    b = false;
                }
                return b;
            }
        }));
        return annotatedFields.map(new Func1<Field, BasicNameValuePair>() {
            @Override
            public BasicNameValuePair call(Field field) {
                BasicNameValuePair pair = null;
                try {
                    field.setAccessible(true);
                    // The key is the annotation value as written, so the default yields an empty
                    // name. The value comes from toString, e.g. an Integer 5 gives "5".
                    String key = field.getAnnotation(HttpGetProperty.class).value();
                    String val = field.get(BaseRestSuperCommand2.this).toString();
                    pair =  new BasicNameValuePair(key, val);
                } catch (Exception e) {
                }
                return pair;
            }
        });
    }

    /**
     * Lists the class's own fields first and then each ancestor's, up to Object. A field shadowed
     * by a subclass appears once per declaring class.
     */
    public static Field[] getDeclaredFields(Class clazz, boolean recursively) {
        List<Field> fields = new LinkedList<Field>();

        Field[] declaredFields = clazz.getDeclaredFields();
        Collections.addAll(fields, declaredFields);

        Class superClass = clazz.getSuperclass();

        if (superClass != null && recursively) {
            final Field[] declaredFieldsOfSuper = getDeclaredFields(superClass, recursively);
            if (declaredFieldsOfSuper.length > 0) {
                Collections.addAll(fields, declaredFieldsOfSuper);
            }
        }

        return fields.toArray(new Field[fields.size()]);
    }

    /**
     * A null tag removes the key, so getUserTag returns null in both cases.
     */
    public void setUserTag(String key, Object tag) {
        if (tag != null) {
            mTags.put(key, tag);
        } else {
            mTags.remove(key);
        }
    }

    public Object getUserTag(String key) {
        return mTags.get(key);
    }

    /**
     * Stored in the same tag map under a private key, so it cannot collide with ordinary caller
     * keys.
     */
    public void setIdTag(Integer id) {
        setUserTag(ID_KEY, id);
    }

    public Integer getIdTag() {
        return (Integer) getUserTag(ID_KEY);
    }
}
