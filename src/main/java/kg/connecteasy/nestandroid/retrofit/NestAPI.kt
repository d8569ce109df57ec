/*
 * Declares the app's REST endpoints for Retrofit, which builds the HTTP requests from these
 * annotations. Each relative path is resolved against the base URL of the Retrofit instance that
 * creates the interface. Each method returns a Call that the caller must run with execute or
 * enqueue. Multipart methods send each RequestBody as a named form part, and @Body methods send an
 * object serialized by the configured converter. Paged lists take a page query value, and
 * Call<Any> or ResponseBody results leave the response untyped or unparsed.
 */
package kg.connecteasy.nestandroid.retrofit

import com.google.gson.JsonObject

import kg.connecteasy.nestandroid.model.Advert
import kg.connecteasy.nestandroid.model.AdvertList
import kg.connecteasy.nestandroid.model.Banner
import kg.connecteasy.nestandroid.model.BookmarkPagination
import kg.connecteasy.nestandroid.model.BookmarkPost
import kg.connecteasy.nestandroid.model.Category1Level
import kg.connecteasy.nestandroid.model.Category2Level
import kg.connecteasy.nestandroid.model.Category3Level
import kg.connecteasy.nestandroid.model.ChangePasswordModel
import kg.connecteasy.nestandroid.model.CommentPost
import kg.connecteasy.nestandroid.model.CommentResponsePost
import kg.connecteasy.nestandroid.model.Comments
import kg.connecteasy.nestandroid.model.Countries
import kg.connecteasy.nestandroid.model.Currency
import kg.connecteasy.nestandroid.model.DiscountPagination
import kg.connecteasy.nestandroid.model.DiscountPost
import kg.connecteasy.nestandroid.model.FollowPost
import kg.connecteasy.nestandroid.model.ImageUrl
import kg.connecteasy.nestandroid.model.IsExist
import kg.connecteasy.nestandroid.model.MyAddPagination
import kg.connecteasy.nestandroid.model.NotificationCount
import kg.connecteasy.nestandroid.model.Regions
import kg.connecteasy.nestandroid.model.SearchPagination
import kg.connecteasy.nestandroid.model.SubscribingCategories
import kg.connecteasy.nestandroid.model.SubscribingCategoriesId
import kg.connecteasy.nestandroid.model.Taxi
import kg.connecteasy.nestandroid.model.Token
import kg.connecteasy.nestandroid.model.User
import kg.connecteasy.nestandroid.model.notifModel.Notification

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface NestAPI {


    /**
     * Fetches the list of top-level categories.
     */
    @GET("advert/category/1")
    fun getCategory1Level(): Call<List<Category1Level>>


    /**
     * Sends the new password and the phone number as two multipart text parts; the reply is read
     * into an untyped Any.
     */
    @Multipart
    @PUT("users/reset-password")
    fun resetPassword(
        @Part("new_password") newPassword: RequestBody,
        @Part("phone_number") phoneNumber: RequestBody
    ): Call<Any>


    /**
     * Uses the same path as getBanners, but types the list and its elements as non-null.
     */
    @GET("advert/category/2/{id}/banners")
    fun getBannersByCategory(@Path("id") id: Int): Call<ArrayList<Banner>>

    /**
     * Posts with no body and no parameters.
     */
    @POST("users/banner-create-request")
    fun sendBannerRequest(): Call<Any>

    /**
     * Sends phone and password as multipart text parts and returns a Token when sign-in succeeds.
     */
    @Multipart
    @POST("users/sign-in")
    fun signIn(
        @Part("phone_number") phone: RequestBody,
        @Part("password") password: RequestBody
    ): Call<Token>

    /**
     * The country and region ids must be wrapped in RequestBody parts like the text fields,
     * because every field is sent as a multipart part.
     */
    @Multipart
    @POST("users/sign-up")
    fun signUp(
        @Part("phone_number") phone: RequestBody,
        @Part("password") password: RequestBody,
        @Part("full_name") name: RequestBody,
        @Part("user_country") country: RequestBody,
        @Part("user_region") region: RequestBody
    ): Call<Token>

    @GET("advert/category/2")
    fun getCategory2Level(): Call<ArrayList<Category2Level>>

    /**
     * The list and its elements are typed as nullable, unlike the filter variant below.
     */
    @GET("advert/category/3")
    fun getCategory3LevelFull(): Call<ArrayList<Category3Level?>?>

    @GET("advert/category-for-filter")
    fun getCategory3LevelFullForSearch(): Call<ArrayList<Category3Level>>

    /**
     * Returns a single Category2Level for the given id, not a list.
     */
    @GET("advert/category/2/{id}")
    fun getCategory3Level(@Path("id") id: Int): Call<Category2Level>

    /**
     * Fetches the discounts of one top-level category, one page at a time; the page number is sent
     * as a string.
     */
    @GET("advert/category/1/{id}/discounts")
    fun getDiscount(
        @Path("id") id: Int,
        @Query("page") page: String
    ): Call<DiscountPagination>

    /**
     * Uses the same endpoint as getBannersByCategory, typed so that the list and each banner may
     * be null.
     */
    @GET("advert/category/2/{id}/banners")
    fun getBanners(@Path("id") id: Int): Call<ArrayList<Banner?>?>

    /**
     * The trailing slash is part of the path, and the phone number goes in the phone_number query.
     */
    @GET("users/user-exists/")
    fun isUserExist(@Query("phone_number") phone: String): Call<IsExist>

    /**
     * Fetches one page of adverts for the given category id.
     */
    @GET("advert/category/3/{id}")
    fun getAdverts(
        @Path("id") id: Int,
        @Query("page") page: String
    ): Call<AdvertList>

    /**
     * Each element of images is sent as its own part with the name set when the part was built,
     * and all other fields go as text parts. The raw ResponseBody is returned without parsing.
     */
    @Multipart
    @POST("advert/new")
    fun postAd(
        @Part images: ArrayList<MultipartBody.Part>,
        @Part("category") category: RequestBody,
        @Part("regions") region: RequestBody,
        @Part("currency") currency: RequestBody,
        @Part("title") title: RequestBody,
        @Part("description") description: RequestBody,
        @Part("price") price: RequestBody,
        @Part("phone_number") phone_number: RequestBody,
        @Part("whatsapp_phone_number") whatsapp_phone_number: RequestBody,
        @Part("owner") owner: RequestBody
    ): Call<ResponseBody>

    /**
     * Sends the edited fields as a JSON body; images are not part of this call and are changed
     * through putImage and deleteImage.
     */
    @PUT("advert/{id}")
    fun putAd(
        @Path("id") id: Int,
        @Body jsonObject: JsonObject
    ): Call<ResponseBody>

    @DELETE("advert/{id}")
    fun deleteAd(@Path("id") id: Int): Call<Any>

    /**
     * Names the image to remove by the image query value, not by a path segment.
     */
    @DELETE("advert/{id}/delete-image/")
    fun deleteImage(
        @Path("id") id: Int,
        @Query("image") image: String
    ): Call<Any>

    /**
     * Uploads one image to an existing advert and returns an ImageUrl.
     */
    @Multipart
    @POST("advert/{id}/upload-image")
    fun putImage(
        @Path("id") id: Int,
        @Part image: MultipartBody.Part
    ): Call<ImageUrl>

    /**
     * Follows a user named inside the FollowPost body; deleteFollow undoes this with the id in the
     * path.
     */
    @PUT("users/follower")
    fun putFollow(@Body userFollowId: FollowPost): Call<ResponseBody>

    @DELETE("users/follower/{id}")
    fun deleteFollow(@Path("id") id: Int): Call<Any>

    @GET("users/profile")
    fun getUserInfo(): Call<User>

    /**
     * Two overloads share this endpoint: this one sends only text fields, and the next one adds a
     * profile image part.
     */
    @Multipart
    @PUT("users/profile")
    fun updateUserProfile(
        @Part("phone_number") phone: RequestBody,
        @Part("full_name") name: RequestBody,
        @Part("whatsapp_phone_number") whatsapp: RequestBody,
        @Part("insta_link") inst: RequestBody,
        @Part("fb_link") facebook: RequestBody,
        @Part("user_country") user_country: RequestBody,
        @Part("user_region") user_region: RequestBody
    ): Call<User>

    @Multipart
    @PUT("users/profile")
    fun updateUserProfile(
        @Part("phone_number") phone: RequestBody,
        @Part("full_name") name: RequestBody,
        @Part("whatsapp_phone_number") whatsapp: RequestBody,
        @Part("insta_link") inst: RequestBody,
        @Part("fb_link") facebook: RequestBody,
        @Part("user_country") user_country: RequestBody,
        @Part("user_region") user_region: RequestBody,
        @Part image: MultipartBody.Part
    ): Call<User>

    @GET("users/adverts")
    fun getMyAdverts(@Query("page") page: String): Call<MyAddPagination>

    @GET("users/bookmark")
    fun getBookmarks(@Query("page") page: String): Call<BookmarkPagination>

    @POST("users/bookmark")
    fun addBookmark(@Body bookmark: BookmarkPost): Call<ResponseBody>

    @HTTP(method = "DELETE", path = "users/bookmark/{id}", hasBody = true)
    fun deleteBookmark(@Path("id") id: Int): Call<ResponseBody>

    /**
     * Retrofit writes each element of regions as its own regions= query pair. For example, [1, 2]
     * gives regions=1&regions=2, and isDiscount goes as "true" or "false".
     */
    @GET("advert/search/")
    fun getSearch(
        @Query("title") search_text: String,
        @Query("regions") regions: ArrayList<Int>,
        @Query("category_id") category_id: String,
        @Query("min_price") min_price: String,
        @Query("max_price") max_price: String,
        @Query("is_discount") isDiscount: Boolean,
        @Query("page") page: String
    ): Call<SearchPagination>

    /**
     * Fetches a single advert by id.
     */
    @GET("advert/{id}")
    fun getAdvert(@Path("id") id: Int): Call<Advert>

    /**
     * Sends a PATCH with no body to the advert's up action.
     */
    @PATCH("advert/{id}/up")
    fun updateAd(@Path("id") id: Int): Call<ResponseBody>

    @GET("taxi")
    fun getTaxi(): Call<ArrayList<Taxi>>

    /**
     * Fetches all comments of an advert as one list, with no paging.
     */
    @GET("advert/{id}/comments")
    fun getComments(@Path("id") id: Int): Call<ArrayList<Comments>>

    /**
     * Returns the created comment parsed as Comments.
     */
    @POST("advert/{id}/comments")
    fun addComment(@Path("id") id: Int, @Body comment: CommentPost): Call<Comments>

    /**
     * Posts a reply to a comment; the reply's details travel in the CommentResponsePost body.
     */
    @POST("advert/{id}/comments/responses")
    fun addResponse(@Path("id") id: Int, @Body comment: CommentResponsePost): Call<ResponseBody>

    /**
     * Attaches a discount to the advert with the given id.
     */
    @POST("advert/{id}/discount")
    fun addDiscount(@Path("id") id: Int, @Body discount: DiscountPost): Call<ResponseBody>

    @GET("advert/currencies")
    fun getCurrency(): Call<ArrayList<Currency>>

    /**
     * Sends the password change as a JSON body; the reply is read into an untyped Any.
     */
    @PUT("users/change-password")
    fun changePassword(@Body credentials: ChangePasswordModel): Call<Any>

    @GET("users/countries")
    fun getCountries(): Call<List<Countries>>

    /**
     * Calls the same path as getCountry, and the regions are read from the returned Countries.
     */
    @GET("users/countries/{id}")
    fun getRegionsByCountryId(@Path("id") id: Int): Call<Countries>

    @GET("users/countries/{id}")
    fun getCountry(@Path("id") id: Int): Call<Countries>


    @GET("users/regions")
    fun getRegions(): Call<ArrayList<Regions>>

    /**
     * Unlike the other paths, this one already starts with api/v1/, so it resolves as the base URL
     * plus that prefix.
     */
    @GET("api/v1/users/feed-count")
    fun getNotifCount(): Call<NotificationCount>

    /**
     * Unlike the other paged calls, the page number here is passed as an Int.
     */
    @GET("users/feed")
    fun getNotification(@Query("page") page: Int): Call<Notification>

    /**
     * Reads the category subscriptions stored under the given id; updateSubscribingCategories
     * writes them back to the same path.
     */
    @GET("users/subscribing-categories/{id}")
    fun getSubscribingCategories(@Path("id") id: Int): Call<SubscribingCategories>

    /**
     * Registers the device's Firebase Cloud Messaging token, with the token and device type sent
     * as text parts.
     */
    @Multipart
    @POST("users/devices")
    fun sendFCMToken(
        @Part("registration_id") registrationToken: RequestBody,
        @Part("type") deviceType: RequestBody
    ): Call<ResponseBody>

    /**
     * Replaces the subscriptions with the category ids in the body.
     */
    @PUT("users/subscribing-categories/{id}")
    fun updateSubscribingCategories(
        @Path("id") id: Int,
        @Body listOfCategoryId: SubscribingCategoriesId
    ): Call<Any>

}
