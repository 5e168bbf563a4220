/*
 * Builds the chat client lazily, on the first use of api. Each request gets a Bearer header
 * holding the token read at send time. A Completion body is written to JSON by hand.
 */
package app.chat

import app.download.ApiUrls
import com.at.ui.chat.Completion
import java.lang.reflect.Type
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Streaming

/** The streaming chat API at ApiUrls' address ("<base>/api/chat"), called with the chat token. */
class ChatService {
    /**
     * The relative "chat" resolves against "<api>/", so the call goes to ".../api/chat"; the base
     * needs its trailing slash for this.
     */
    interface Api {
        /** Posts [completion] as JSON; the reply is read as it arrives, line by line. */
        @Streaming
        @POST("chat")
        fun stream(@Body completion: Completion): Call<ResponseBody>
    }

    val api: Api by lazy {
        // The base address is fixed when the client is built, but the token is read on every
        // request, so a changed token applies without a rebuild.
        Retrofit.Builder()
            .baseUrl(ApiUrls.apiUrl() + "/")
            .client(OkHttpClient.Builder().addInterceptor { chain ->
                chain.proceed(chain.request().newBuilder().header("Authorization", "Bearer " + ApiUrls.chatToken.value).build())
            }.build())
            .addConverterFactory(CompletionJson)
            .build()
            .create(Api::class.java)
    }

    /**
     * No response converter is added, so the call returns the raw ResponseBody for reading line by
     * line.
     */
    private object CompletionJson : Converter.Factory() {
        /**
         * Every request body goes through this converter whatever its type; messages become an
         * array of objects holding role and content.
         */
        override fun requestBodyConverter(
            type: Type,
            parameterAnnotations: Array<out Annotation>,
            methodAnnotations: Array<out Annotation>,
            retrofit: Retrofit,
        ) = Converter<Completion, RequestBody> { completion ->
            JSONObject()
                .put("model", completion.model)
                .put("input", completion.input)
                .put("messages", JSONArray(completion.messages.map { JSONObject().put("role", it.role).put("content", it.content) }))
                .put("stream", completion.stream)
                .toString()
                .toRequestBody("application/json".toMediaType())
        }
    }
}
