/*
 * Stores one news feed entry in ORMLite table news16, deserializes it from JSON with Jackson, and
 * exposes it through the per-type model interfaces it implements. Those interfaces expose
 * different subsets of the same fields, so which getters apply depends on mType. created_at
 * arrives as an ISO 8601 string and a private setter turns it into a long. User, route and comment
 * come in through private JSON setters and are stored as foreign rows. NewsType also maps each
 * type to a drawable icon and a background color.
 */
package com.obsaria.poputchik.db.v16.news;

import android.os.Parcel;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.db.BaseEntity;
import com.obsaria.poputchik.db.v16.RouteComment_16;
import com.obsaria.poputchik.db.v16.Route_16;
import com.obsaria.poputchik.db.v16.User_16;
import com.obsaria.poputchik.utils.ISO8601DateUtils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Unknown JSON keys are ignored instead of failing the parse.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "news16")
public class News_16 extends BaseEntity implements RouteAddedModel, RouteDeletedModel, RouteUpdatedModel,
                                                   CommentCreatedModel, RequestAcceptedModel, RequestRejectedModel,
                                                   CompanionshipDeletedModel, AdministrationNewsModel {

    public static final String ID = "id";
    public static final String CREATED_AT = "created_at";
    public static final String TYPE = "type";
    public static final String ADMIN_NEWS_TEXT = "text";
    public static final String ROUTE = "route";
    public static final String USER = "user";
    public static final String COMMENT = "comment";

    @JsonProperty(ID)
    @DatabaseField(columnName = ID, id = true)
    private int mId;

    @DatabaseField(columnName = CREATED_AT)
    private long mCreatedAt = -1L;

    @JsonProperty(TYPE)
    @DatabaseField(columnName = TYPE)
    private NewsType mType;

    @JsonProperty(ADMIN_NEWS_TEXT)
    @DatabaseField(columnName = ADMIN_NEWS_TEXT)
    private String mText;

    /**
     * foreignAutoCreate makes ORMLite insert the referenced Route_16 when this row is created and
     * the route's id is not yet set; foreignAutoRefresh loads the full route whenever this row is
     * read.
     */
    @DatabaseField(columnName = ROUTE, foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private Route_16 mRoute;

    /**
     * The same foreign create and refresh rules as mRoute apply, here to a User_16.
     */
    @DatabaseField(columnName = USER, foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private User_16 mUser;

    /**
     * The same foreign create and refresh rules apply to the RouteComment_16.
     */
    @DatabaseField(columnName = COMMENT, foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private RouteComment_16 mComment;

    /**
     * Jackson reaches this private setter through the annotation; ISO8601DateUtils.parseISODate
     * converts the string into the stored long.
     */
    @JsonSetter(CREATED_AT)
    private void setCreatedAtFromJson(String createdAt) {
        mCreatedAt = ISO8601DateUtils.parseISODate(createdAt);
    }

    @JsonSetter(USER)
    private void setUserFromJson(User_16 user) {
        mUser = user;
    }

    @JsonSetter(ROUTE)
    private void setRouterFromJson(Route_16 route) {
        mRoute = route;
    }

    @JsonSetter(COMMENT)
    private void setCommentFromJson(RouteComment_16 comment) {
        mComment = comment;
    }

    public int getId() {
        return mId;
    }

    public long getCreatedAt() {
        return mCreatedAt;
    }

    public NewsType getNewsType() {
        return mType;
    }

    @Override
    public String getAdminNewsText() {
        return mText;
    }

    @Override
    public User_16 getUser() {
        return mUser;
    }

    @Override
    public Route_16 getRoute() {
        return mRoute;
    }

    @Override
    public RouteComment_16 getComment() {
        return mComment;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields are written as id, time, type, text, then route, user and comment, so any reader must
     * consume them in this order. The enum goes in as Serializable and the three related objects
     * as nested Parcelables.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeLong(mCreatedAt);
        dest.writeSerializable(mType);
        dest.writeString(mText);

        dest.writeParcelable(mRoute, flags);
        dest.writeParcelable(mUser, flags);
        dest.writeParcelable(mComment, flags);
    }

    /**
     * By default Jackson matches the JSON type value against these constant names, so their
     * lowercase spelling matters when parsing.
     */
    public enum NewsType {
        route_added {
            @Override
            public int getIconId() {
                return R.drawable.plus_new;
            }
        },
        route_deleted {
            @Override
            public int getIconId() {
                return R.drawable.minus_new;
            }
        },
        route_updated {
            @Override
            public int getIconId() {
                return R.drawable.edit_new;
            }
        },
        comment_created {
            @Override
            public int getIconId() {
                return R.drawable.messege_new;
            }
        },
        request_accepted {
            @Override
            public int getIconId() {
                return R.drawable.success_new;
            }
        },
        request_rejected {
            @Override
            public int getIconId() {
                return R.drawable.rejection_new;
            }
        },
        companionship_deleted {
            @Override
            public int getIconId() {
                return R.drawable.delete_new;
            }
        },
        administration_news {
            @Override
            public int getIconId() {
                return R.drawable.admin_new;
            }

            @Override
            public int getBackgroundColorId() {
                return android.R.color.white;
            }
        };

        /**
         * Each constant supplies its own drawable, so adding a type requires overriding this.
         */
        public abstract int getIconId();

        /**
         * Every type except administration_news uses request_list_background; administration_news
         * overrides this with white.
         */
        public int getBackgroundColorId() {
            return R.color.request_list_background;
        }

        /**
         * The lookup ignores case, so "ROUTE_ADDED" yields route_added. A null or unknown string
         * raises inside the try, and the method returns null instead of throwing.
         */
        public static NewsType fromString(String type) {
            try {
                return valueOf(type.toLowerCase());
            } catch (Exception e) {
                return null;
            }
        }
    }

}
