/*
 * Declares the backend calls for Retrofit, which turns each method into an HTTP request whose path
 * resolves against the base URL set in ApiFactory. Form methods send @Field values URL-encoded,
 * and multipart methods send each @Part as its own body, converted by the factories registered in
 * ApiFactory. {name} segments take @Path arguments. Most replies come wrapped in ApiResponse; the
 * raw ApiResponse ones, allowed by the rawtypes suppression, give callers only the envelope with
 * no typed data. The Authorization header comes from ApiFactory's interceptor whenever a token is
 * stored, never from a parameter.
 */
package net.mivanor.network;

import net.mivanor.model.api.ApiResponse;
import net.mivanor.model.api.ProfileData;
import net.mivanor.model.api.Role;
import net.mivanor.model.api.TokenRegistrationResponse;
import net.mivanor.model.api.User;
import net.mivanor.model.api.child.Child;
import net.mivanor.model.api.connection.ConnectionsResponse;
import net.mivanor.model.api.dashboard.DashboardChild;
import net.mivanor.model.api.dashboard.DashboardResponse;
import net.mivanor.model.api.event.CreateEventResponse;
import net.mivanor.model.api.event.Event;
import net.mivanor.model.api.event.EventData;
import net.mivanor.model.api.event.ListEventsResponse;
import net.mivanor.model.api.history.HistoryItem;
import net.mivanor.model.api.login.LoginResponseData;
import net.mivanor.model.api.memo.Memo;
import net.mivanor.model.api.memo.UpdateMemoResponse;
import net.mivanor.model.api.share.ShareResponse;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The backend's REST API. Requests send times in milliseconds, responses carry seconds.
 */
@SuppressWarnings("rawtypes")
public interface ApiService {

    // login / account

    @FormUrlEncoded
    @POST("auth/login")
    Call<ApiResponse<LoginResponseData>> login(@Field("email") String email, @Field("password") String password);

    /**
     * Unlike most calls, the reply is a bare JSON list, not an ApiResponse envelope.
     */
    @GET("roles")
    Call<List<Role>> getRoles();

    @Multipart
    @POST("users")
    Call<ApiResponse<ProfileData>> createAccount(@Part("first_name") String firstName,
                                                 @Part("last_name") String lastName,
                                                 @Part("role") String role,
                                                 @Part("email") String email,
                                                 @Part("password") String password,
                                                 @Part MultipartBody.Part image);

    @FormUrlEncoded
    @POST("auth/reset-password")
    Call<ApiResponse> resetPassword(@Field("email") String email);

    /**
     * Takes no token parameter because the interceptor attaches the current one, so this must run
     * before the stored token is cleared.
     */
    @POST("auth/logout")
    Call<ApiResponse> logout();

    // profile

    @GET("users/me")
    Call<ApiResponse<ProfileData>> getMe();

    /**
     * The user's id goes into the path. As in createAccount, a null image or a null String part is
     * left out of the request.
     */
    @Multipart
    @POST("users/{userId}")
    Call<ApiResponse> updateProfile(@Path("userId") String userId,
                                    @Part("email") String email,
                                    @Part("password") String password,
                                    @Part("first_name") String firstName,
                                    @Part("last_name") String lastName,
                                    @Part MultipartBody.Part image);

    // children

    @GET("children")
    Call<ApiResponse<List<Child>>> listChildren();

    /**
     * Returns the full Child, whereas createChild and updateChild return a DashboardChild.
     */
    @GET("children/{childId}")
    Call<ApiResponse<Child>> getChild(@Path("childId") String childId);

    /**
     * Each boolean is sent as a separate part through the BooleanConverterFactory registered first
     * in ApiFactory. dailyEmail[time] carries the four-digit HHMM string that DailyEmail holds.
     */
    @Multipart
    @POST("children")
    Call<ApiResponse<DashboardChild>> createChild(@Part("first_name") String firstName,
                                                  @Part("last_name") String lastName,
                                                  @Part("sex") String sex,
                                                  @Part("enabled") boolean enabled,
                                                  @Part("notifications[diaper]") boolean diaper,
                                                  @Part("notifications[food]") boolean food,
                                                  @Part("notifications[other]") boolean other,
                                                  @Part("notifications[play]") boolean play,
                                                  @Part("notifications[sleep]") boolean sleep,
                                                  @Part("dailyEmail[enabled]") boolean dailyEmailEnabled,
                                                  @Part("dailyEmail[time]") String dailyEmailTime,
                                                  @Part MultipartBody.Part image);

    /**
     * Same parts as createChild, plus the child's id in the path. The booleans are primitives and
     * so are always sent, which means callers must pass the current value even for settings they
     * do not change.
     */
    @Multipart
    @POST("children/{childId}")
    Call<ApiResponse<DashboardChild>> updateChild(@Path("childId") String childId,
                                                  @Part("first_name") String firstName,
                                                  @Part("last_name") String lastName,
                                                  @Part("sex") String sex,
                                                  @Part("enabled") boolean enabled,
                                                  @Part("notifications[diaper]") boolean diaper,
                                                  @Part("notifications[food]") boolean food,
                                                  @Part("notifications[other]") boolean other,
                                                  @Part("notifications[play]") boolean play,
                                                  @Part("notifications[sleep]") boolean sleep,
                                                  @Part("dailyEmail[enabled]") boolean dailyEmailEnabled,
                                                  @Part("dailyEmail[time]") String dailyEmailTime,
                                                  @Part MultipartBody.Part image);

    @DELETE("children/{childId}")
    Call<ApiResponse> deleteChild(@Path("childId") String childId);

    // connections / invites

    @GET("children/{childId}/connections")
    Call<ApiResponse<ConnectionsResponse>> getConnections(@Path("childId") String childId);

    /**
     * The connection to remove is picked by the email query parameter, not by a user id in the
     * path.
     */
    @DELETE("children/{childId}/connections")
    Call<ApiResponse> deleteConnection(@Path("childId") String childId, @Query("email") String email);

    /**
     * Takes a ready RequestBody, so the caller chooses both the content and its media type, and no
     * converter is used.
     */
    @POST("invites")
    Call<ApiResponse> invite(@Body RequestBody body);

    @DELETE("invites/{inviteId}")
    Call<ApiResponse> deleteInvite(@Path("inviteId") String inviteId);

    /**
     * Accepts an invite by its code alone; no child id is sent.
     */
    @FormUrlEncoded
    @POST("invites/accept")
    Call<ApiResponse> acceptInviteCode(@Field("code") String code);

    // dashboard / history

    @GET("dashboard")
    Call<ApiResponse<DashboardResponse>> getDashboard();

    /**
     * History entries for one child, as a list inside the envelope.
     */
    @GET("children/{childId}/history")
    Call<ApiResponse<List<HistoryItem>>> getHistory(@Path("childId") String childId);

    // events / notes / media

    @GET("events/data")
    Call<ApiResponse<EventData>> getEventData();

    /**
     * start and end are boxed, so a null one is left out of the query string.
     */
    @GET("children/{childId}/events")
    Call<ApiResponse<ListEventsResponse>> getEvents(@Path("childId") String childId,
                                                    @Query("start") Long start,
                                                    @Query("end") Long end);

    /**
     * Takes up to three images and three videos per call. Null parts are dropped, so callers pass
     * null for unused slots, and children is one string holding the chosen child ids.
     */
    @Multipart
    @POST("events")
    Call<ApiResponse<CreateEventResponse>> createEvent(@Part("type") String type,
                                                       @Part("subtype") String subtype,
                                                       @Part("start") long start,
                                                       @Part("end") long end,
                                                       @Part("comments") String comments,
                                                       @Part("children") String childIds,
                                                       @Part MultipartBody.Part image,
                                                       @Part MultipartBody.Part image1,
                                                       @Part MultipartBody.Part image2,
                                                       @Part MultipartBody.Part video,
                                                       @Part MultipartBody.Part video1,
                                                       @Part MultipartBody.Part video2);

    /**
     * Same as createEvent but with the event id in the path and no children part, so an update
     * cannot change which children the event belongs to.
     */
    @Multipart
    @POST("events/{eventId}")
    Call<ApiResponse<CreateEventResponse>> updateEvent(@Path("eventId") String eventId,
                                                       @Part("type") String type,
                                                       @Part("subtype") String subtype,
                                                       @Part("start") long start,
                                                       @Part("end") long end,
                                                       @Part("comments") String comments,
                                                       @Part MultipartBody.Part image,
                                                       @Part MultipartBody.Part image1,
                                                       @Part MultipartBody.Part image2,
                                                       @Part MultipartBody.Part video,
                                                       @Part MultipartBody.Part video1,
                                                       @Part MultipartBody.Part video2);

    @DELETE("events/{eventId}")
    Call<ApiResponse> deleteEvent(@Path("eventId") String eventId);

    /**
     * Removes one picture from an event; both ids go into the path.
     */
    @DELETE("events/{eventId}/images/{imageId}")
    Call<ApiResponse> deleteImage(@Path("eventId") String eventId, @Path("imageId") String imageId);

    /**
     * The reply's data is an Event rather than only the reply text.
     */
    @FormUrlEncoded
    @POST("events/{eventId}/replies")
    Call<ApiResponse<Event>> addReply(@Path("eventId") String eventId, @Field("reply") String reply);

    /**
     * A POST with no body, so the event id in the path is all the server gets.
     */
    @POST("events/{eventId}/share")
    Call<ApiResponse<ShareResponse>> shareDay(@Path("eventId") String eventId);

    // memos

    @GET("memos")
    Call<ApiResponse<List<Memo>>> getMemos();

    @GET("memos/users")
    Call<ApiResponse<List<User>>> getMemoUsers();

    /**
     * The reply is UpdateMemoResponse, the envelope with the saved Memo as data. userIds is one
     * field, not repeated ones.
     */
    @FormUrlEncoded
    @POST("memos")
    Call<UpdateMemoResponse> createMemo(@Field("users") String userIds,
                                        @Field("start") long start,
                                        @Field("end") long end,
                                        @Field("comments") String comments);

    /**
     * Same fields as createMemo, with the memo id in the path.
     */
    @FormUrlEncoded
    @POST("memos/{memoId}")
    Call<UpdateMemoResponse> updateMemo(@Path("memoId") String memoId,
                                        @Field("users") String userIds,
                                        @Field("start") long start,
                                        @Field("end") long end,
                                        @Field("comments") String comments);

    @DELETE("memos/{memoId}")
    Call<ApiResponse> deleteMemo(@Path("memoId") String memoId);

    // push

    @FormUrlEncoded
    @POST("devices")
    Call<ApiResponse<TokenRegistrationResponse>> registerToken(@Field("token") String token,
                                                               @Field("platform") String platform);
}
