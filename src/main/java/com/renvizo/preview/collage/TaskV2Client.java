/*
 * Builds a Retrofit service for the Task V2 create, status, result, cancel and compensate
 * endpoints on a dedicated OkHttp client, and validates the envelopes those endpoints return. The
 * client is derived from the shared factory client with 30-second timeouts, no connection retries,
 * no redirects and no HTTP logging interceptors. parseTaskEnvelope turns a response into TaskData
 * or an exception. A non-200 HTTP status or an unsuccessful envelope becomes
 * TaskV2Protocol.ApiException. A missing envelope, or a bad identity, type, status or progress,
 * becomes a plain IOException.
 */
package com.renvizo.preview.collage;

import com.google.gson.Gson;
import com.renvizo.network.ApiServiceFactory;
import com.renvizo.network.NetworkConfig;
import com.renvizo.network.NetworkHolder;
import com.renvizo.network.tag.RequestTag;

import io.reactivex.Observable;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Tag;

public final class TaskV2Client {
    private static final int CONNECT_TIMEOUT_SECONDS = 30;
    private static final int WRITE_TIMEOUT_SECONDS = 30;
    private static final int READ_TIMEOUT_SECONDS = 30;
    private static final int CALL_TIMEOUT_SECONDS = 30;
    private static final int MAX_ENVELOPE_BYTES = 4096;

    public interface Service {
        @Headers("X-Kapi-Authentication-Scope: ai")
        @POST("/social/v2/task/create")
        Observable<Response<TaskV2Protocol.TaskEnvelope>> create(
                @Tag RequestTag point,
                @Header("X-Kapi-Expected-Account-Session-Generation")
                String accountSessionGeneration,
                @Body TaskV2Protocol.TaskCreateRequest body
        );

        @GET("/social/v2/task/status")
        @Headers("X-Kapi-Authentication-Scope: ai")
        Observable<Response<TaskV2Protocol.TaskEnvelope>> status(
                @Header("X-Kapi-Expected-Account-Session-Generation")
                String accountSessionGeneration,
                @Query("taskID") String taskId
        );

        @GET("/social/v2/task/result")
        @Headers("X-Kapi-Authentication-Scope: ai")
        Observable<Response<TaskV2Protocol.TaskEnvelope>> result(
                @Header("X-Kapi-Expected-Account-Session-Generation")
                String accountSessionGeneration,
                @Query("taskID") String taskId
        );

        @Headers("X-Kapi-Authentication-Scope: ai")
        @POST("/social/v2/task/cancel")
        Observable<Response<TaskV2Protocol.TaskEnvelope>> cancel(
                @Tag RequestTag point,
                @Header("X-Kapi-Expected-Account-Session-Generation")
                String accountSessionGeneration,
                @Body TaskV2Protocol.TaskCancelRequest body
        );

        @Headers("X-Kapi-Authentication-Scope: ai")
        @POST("/social/v2/task/compensate")
        Observable<Response<TaskV2Protocol.TaskStatusEnvelope>> compensate(
                @Tag RequestTag point,
                @Header("X-Kapi-Expected-Account-Session-Generation")
                String accountSessionGeneration,
                @Body TaskV2Protocol.TaskCompensateRequest body
        );
    }

    /**
     * Created once per client instance; every call goes through the customized OkHttp client built
     * in the constructor.
     */
    public final Service api;

    public TaskV2Client() {
        OkHttpClient base = NetworkHolder.getOkHttpClient();
        // newBuilder copies the shared client's settings and interceptors, so the changes below
        // leave the shared client untouched.
        OkHttpClient.Builder builder = base.newBuilder()
                .callTimeout(CALL_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .connectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(WRITE_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .retryOnConnectionFailure(false)
                .followRedirects(false)
                .followSslRedirects(false);
        // Logging interceptors are removed from both the application and network chains, so these
        // calls are not logged by them.
        builder.interceptors().removeIf(interceptor ->
                interceptor instanceof HttpLoggingInterceptor
        );
        builder.networkInterceptors().removeIf(interceptor ->
                interceptor instanceof HttpLoggingInterceptor
        );
        Retrofit retrofit = ApiServiceFactory.createRetrofit(NetworkConfig.getBaseUrl(), builder.build());
        api = retrofit.create(Service.class);
    }

    /**
     * Returns validated TaskData; an expectedTaskId of null skips the task-ID comparison,
     * otherwise it must equal data.taskID exactly.
     */
    public static TaskV2Protocol.TaskData parseTaskEnvelope(Response<TaskV2Protocol.TaskEnvelope> response,
                                                            String expectedTaskId) throws IOException {
        TaskV2Protocol.TaskEnvelope parsedEnvelope = response.body();
        if (response.code() != 200) {
            // Only a small, completely read error body is parsed as an envelope.
            parsedEnvelope = null;
            ResponseBody errorBody = response.errorBody();
            if (errorBody != null) {
                // One extra byte of room lets the loop detect an overlong body: reading 4097 bytes
                // makes read exceed the limit, so parsing is skipped.
                byte[] bytes = new byte[MAX_ENVELOPE_BYTES + 1];
                try {
                    // A body that declares more than 4096 bytes is never read; an unknown length
                    // of -1 passes and is limited by the buffer instead.
                    if (errorBody.contentLength() <= MAX_ENVELOPE_BYTES) {
                        InputStream input = errorBody.byteStream();
                        int read = 0;
                        boolean stalled = false;
                        while (read < bytes.length) {
                            int next = input.read(bytes, read, bytes.length - read);
                            if (next < 0) {
                                break;
                            }
                            // A zero-byte read is treated as a stall and abandons parsing instead
                            // of looping again.
                            if (next == 0) {
                                stalled = true;
                                break;
                            }
                            read += next;
                        }
                        // An empty, stalled or overlong body leaves parsedEnvelope null, so only
                        // the HTTP code is reported.
                        if (!stalled && read != 0 && read <= MAX_ENVELOPE_BYTES) {
                            parsedEnvelope = new Gson().fromJson(
                                    new String(bytes, 0, read, StandardCharsets.UTF_8),
                                    TaskV2Protocol.TaskEnvelope.class
                            );
                        }
                    }
                } catch (IOException | RuntimeException ignored) {
                    // Read and JSON errors are swallowed, and the failure is then reported from
                    // the HTTP code alone.
                    parsedEnvelope = null;
                } finally {
                    try {
                        // The error body is closed on every path, including when it was never read
                        // because of its declared length.
                        errorBody.close();
                    } catch (RuntimeException ignored) {
                        parsedEnvelope = null;
                    }
                }
            }
        }
        TaskV2Protocol.TaskEnvelope envelope = parsedEnvelope;
        int httpCode = response.code();
        if (httpCode != 200) {
            // The envelope's code wins only when it is a real error code, neither 0 nor 200; for
            // example, HTTP 503 with envelope code 0 throws ApiException(503, null, false).
            boolean hasEnvelopeCode = envelope != null
                    && envelope.code != 0
                    && envelope.code != 200;
            throw new TaskV2Protocol.ApiException(
                    hasEnvelopeCode ? envelope.code : httpCode,
                    hasEnvelopeCode ? envelope.message : null,
                    hasEnvelopeCode
            );
        }
        if (envelope == null) {
            throw new IOException("Missing Task V2 envelope");
        }
        // An envelope with success=false and code 200 throws ApiException(200, null, false),
        // because 200 is not counted as a backend business code.
        if (!envelope.success || envelope.code != 200) {
            boolean hasEnvelopeCode = envelope.code != 0 && envelope.code != 200;
            throw new TaskV2Protocol.ApiException(envelope.code, hasEnvelopeCode ? envelope.message : null,
                    hasEnvelopeCode);
        }
        TaskV2Protocol.TaskData data = envelope.data;
        // Only the location_collage and ai_post_edit task types are accepted, and blank IDs or
        // statuses are judged by the whitespace-trimming isBlank.
        if (data == null
                || TaskV2Protocol.isBlank(data.taskID)
                || TaskV2Protocol.isBlank(data.taskStatus)
                || (!"location_collage".equals(data.taskType)
                && !"ai_post_edit".equals(data.taskType))
                || (expectedTaskId != null && !expectedTaskId.equals(data.taskID))) {
            throw new IOException("Invalid Task V2 identity or status");
        }
        // Progress must lie between 0 and 100 inclusive.
        if (data.progress < 0 || data.progress > 100) {
            throw new IOException("Invalid Task V2 progress");
        }
        return data;
    }

}
