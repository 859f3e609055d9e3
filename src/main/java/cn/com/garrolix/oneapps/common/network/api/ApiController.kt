/*
 * Builds one shared OkHttp client and Retrofit instance and hands out Retrofit-generated portal,
 * default and CRM service proxies. Every request passes through the interceptors in the order they
 * are added: token placeholders become bearer tokens, the host named by a hostType header is
 * swapped in, the crmApiVersionFlag segment is rewritten, and User-Agent and Accept-Language are
 * set. Logging runs last, so it sees the final request. The singleton is created lazily on first
 * use, and its init reads the host URLs before building the client and Retrofit, which depend on
 * them.
 */
package cn.com.garrolix.oneapps.common.network.api

import android.os.Build
import cn.com.garrolix.oneapps.common.BuildConfig
import cn.com.garrolix.oneapps.common.network.api.service.CrmApiService
import cn.com.garrolix.oneapps.common.network.api.service.DefaultApiService
import cn.com.garrolix.oneapps.common.network.api.service.PortalApiService
import cn.com.garrolix.oneapps.common.network.model.RunningObj
import cn.com.garrolix.oneapps.common.network.retrofit.calladapter.flow.FlowCallAdapterFactory
import cn.com.garrolix.oneapps.common.network.retrofit.converter.EncryptDecryptConverter
import cn.com.garrolix.oneapps.common.network.token.TokenManager
import cn.com.garrolix.oneapps.common.network.util.NetworkUtils
import cn.com.garrolix.oneapps.common.sharedpreferences.AppSP
import cn.com.garrolix.oneapps.common.util.AppUtils
import cn.com.garrolix.oneapps.common.util.LanguageUtils
import cn.com.garrolix.oneapps.common.util.LogUtils
import cn.com.garrolix.oneapps.common.util.StringUtils
import cn.com.garrolix.oneapps.common.util.Utils
import java.lang.ref.WeakReference
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit
import kotlin.LazyThreadSafetyMode
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * 接口请求构造类
 */
class ApiController private constructor() {

  /**
   * Read from manifest metadata; hostAuthURL is also the Retrofit base URL, so it must be present
   * or construction fails on the non-null assertion.
   */
  private var hostAuthURL: String? = null
  private var hostApiURL: String? = null
  private lateinit var retrofit: Retrofit
  /**
   * Services are held weakly and recreated by their getters once collected; each getter is
   * synchronized on this instance.
   */
  private var portalApiService: WeakReference<PortalApiService?>? = null
  private var defaultApiService: WeakReference<DefaultApiService?>? = null
  private var crmApiService: WeakReference<CrmApiService?>? = null
  private lateinit var okHttpClient: OkHttpClient

  /**
   * Order matters, because initRetrofit reads hostAuthURL and the lateinit okHttpClient, so both
   * earlier steps must run first.
   */
  init {
    initHostUrl()
    initOkHttpClient()
    initRetrofit()
  }

  private fun initHostUrl() {
    hostAuthURL = AppUtils.getMetadataValue("BASE_URL_AUTH")
    hostApiURL = AppUtils.getMetadataValue("BASE_URL_API")
  }

  private fun initOkHttpClient() {
    // Connect, read and write each time out after TIME_OUT (30 s), while callTimeout caps the
    // whole call, redirects and retries included, at CALL_TIME_OUT (600 s).
    val okBuilder = OkHttpClient.Builder()
      .connectTimeout(TIME_OUT, TimeUnit.SECONDS)
      .readTimeout(TIME_OUT, TimeUnit.SECONDS)
      .writeTimeout(TIME_OUT, TimeUnit.SECONDS)
      .callTimeout(CALL_TIME_OUT, TimeUnit.SECONDS)
      .addInterceptor(tokenInterceptor())
      .addInterceptor(hostInterceptor())
      .addInterceptor(crmApiVersionInterceptor())
      .addInterceptor(userAgentInterceptor())
      .addInterceptor(
        HttpLoggingInterceptor().apply {
          // Release builds log only headers, and other builds also log bodies; Authorization is
          // redacted in both.
          level = if (BuildConfig.BUILD_TYPE == "release") {
            HttpLoggingInterceptor.Level.HEADERS
          } else {
            HttpLoggingInterceptor.Level.BODY
          }
          redactHeader(ApiConstants.TOKEN_NAME)
        },
      )

    okHttpClient = okBuilder.build()
  }

  private fun initRetrofit() {
    // Retrofit tries converter and call adapter factories in the order added, so
    // EncryptDecryptConverter gets the first chance at each type and Gson handles what it
    // declines; RxJava3 return types are matched before Flow.
    retrofit = Retrofit.Builder()
      .baseUrl(NetworkUtils.checkHostUrl(hostAuthURL!!))
      .addConverterFactory(EncryptDecryptConverter.create())
      .addConverterFactory(GsonConverterFactory.create())
      .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
      .addCallAdapterFactory(FlowCallAdapterFactory.create())
      .client(okHttpClient)
      .build()
  }

  @Synchronized
  fun getPortalApiService(): PortalApiService {
    // Creates a fresh proxy when none exists yet or the previous one was garbage-collected.
    if (portalApiService == null || portalApiService!!.get() == null) {
      val service = retrofit.create(PortalApiService::class.java)
      portalApiService = WeakReference<PortalApiService>(service)
    }
    return portalApiService!!.get()!!
  }

  @Synchronized
  fun getDefaultApiService(): DefaultApiService {
    // Same create-or-recreate pattern as getPortalApiService.
    if (defaultApiService == null || defaultApiService!!.get() == null) {
      val service = retrofit.create(DefaultApiService::class.java)
      defaultApiService = WeakReference<DefaultApiService>(service)
    }
    return defaultApiService!!.get()!!
  }

  @Synchronized
  fun getCrmApiService(): CrmApiService {
    // Same create-or-recreate pattern as getPortalApiService.
    if (crmApiService == null || crmApiService!!.get() == null) {
      val service = retrofit.create(CrmApiService::class.java)
      crmApiService = WeakReference<CrmApiService>(service)
    }
    return crmApiService!!.get()!!
  }

  private fun hostInterceptor(): Interceptor {
    return object : Interceptor {
      override fun intercept(chain: Interceptor.Chain): Response {
        val oldRequest = chain.request()
        // Requests without a hostType header pass through untouched.
        val hostTypes = oldRequest.headers(ApiConstants.HOST_TYPE)
        // 若请求头中不包含hostType，直接返回原始请求体
        if (hostTypes.isEmpty()) {
          return chain.proceed(chain.request())
        }

        // 移除hostType
        val builder = oldRequest.newBuilder()
        // The marker header is removed so it never reaches the server.
        builder.removeHeader(ApiConstants.HOST_TYPE)

        val currentUrl = getHostUrl(hostTypes[0])
        var newUrl: HttpUrl? = null

        if (currentUrl != null) {
          newUrl = oldRequest.url.newBuilder()
            .scheme(currentUrl.scheme)
            .host(currentUrl.host)
            .port(currentUrl.port)
            .build()
        }

        // crmLogin 直接使用完整的登录地址
        if (hostTypes[0] == "crmLogin") {
          // For crmLogin the whole URL, path included, is replaced by the endpoint, so the
          // request's own path is discarded.
          newUrl = currentUrl
        }

        return chain.proceed(builder.url(newUrl!!).build())
      }
    }
  }

  private fun getHostUrl(hostType: String): HttpUrl? {
    // Unrecognised values fall back to hostApiURL, the same as "api".
    val hostUrl = when (hostType) {
      "environment" -> {
        RunningObj.environment.url
      }
      "api" -> {
        hostApiURL
      }
      "auth" -> {
        hostAuthURL
      }
      "crmLogin" -> {
        // Prefers the environment's tokenEndpoint and uses loginUrl only when it is null.
        if (RunningObj.environment.tokenEndpoint != null) {
          RunningObj.environment.tokenEndpoint
        } else {
          RunningObj.environment.loginUrl
        }
      }
      else -> {
        hostApiURL
      }
    }
    // The chosen string goes through NetworkUtils.checkHostUrl and is then parsed; toHttpUrlOrNull
    // returns null instead of throwing when OkHttp cannot parse it.
    return NetworkUtils.checkHostUrl(hostUrl).toHttpUrlOrNull()
  }

  private fun crmApiVersionInterceptor(): Interceptor {
    return Interceptor { chain: Interceptor.Chain ->
      val oldRequest = chain.request()
      val builder = oldRequest.newBuilder()
      var newUrl = oldRequest.url
      // Scans path segments left to right and replaces only the first match; URLs without the flag
      // are sent unchanged.
      val size = oldRequest.url.pathSegments.size
      for (i in 0 until size) {
        // 查找 CRM_API_VERSION_FLAG (crmApiVersionFlag) 标志的路径
        if (ApiConstants.CRM_API_VERSION_FLAG == oldRequest.url.pathSegments[i]) {
          // 匹配到 CRM_API_VERSION_FLAG
          newUrl = oldRequest.url.newBuilder().setPathSegment(i, RunningObj.crmApiVersion).build()
          break
        }
      }
      // 返回新的请求
      chain.proceed(builder.url(newUrl).build())
    }
  }

  private fun tokenInterceptor(): Interceptor {
    return object : Interceptor {
      override fun intercept(chain: Interceptor.Chain): Response {
        val oldRequest = chain.request()
        val builder = oldRequest.newBuilder()

        // Only the first Authorization value is inspected, and a request with no such header or
        // with a Basic value passes through unchanged.
        val oldHeaders = oldRequest.headers(ApiConstants.TOKEN_NAME)

        if (oldHeaders.isNotEmpty() && !oldHeaders[0].startsWith(
            ApiConstants.TOKEN_PREFIX_BASIC,
          )
        ) {
          // Bearer token
          if (oldHeaders[0].startsWith(
              ApiConstants.TOKEN_PREFIX_BEARER,
            )
          ) {
            // An explicit "Bearer ..." value is replaced by the current biz token after
            // TokenManager.checkBizTokenExpires is called with this interceptor.
            builder.removeHeader(ApiConstants.TOKEN_NAME)
            TokenManager.checkBizTokenExpires(this)
            builder.addHeader(
              ApiConstants.TOKEN_NAME,
              ApiConstants.TOKEN_PREFIX_BEARER + TokenManager.getBizAccessToken(),
            )
          } else {
            // For placeholder values, "needBizToken" contains "Biz" and gets the biz token, while
            // "needToken" and any other non-Basic value get the portal token.
            if (oldHeaders[0].contains("Biz")) {
              builder.removeHeader(ApiConstants.TOKEN_NAME)
              TokenManager.checkBizTokenExpires(this)
              builder.addHeader(
                ApiConstants.TOKEN_NAME,
                ApiConstants.TOKEN_PREFIX_BEARER + TokenManager.getBizAccessToken(),
              )
            } else {
              // Portal token
              builder.removeHeader(ApiConstants.TOKEN_NAME)
              builder.addHeader(
                ApiConstants.TOKEN_NAME,
                ApiConstants.TOKEN_PREFIX_BEARER + TokenManager.getPortalAccessToken(),
              )
            }
          }
        }
        return chain.proceed(builder.build())
      }
    }
  }

  private fun userAgentInterceptor(): Interceptor {
    // The language is resolved for each request, so a language chosen later is sent too.
    return Interceptor { chain: Interceptor.Chain ->
      var languageCode = AppSP.getLanguageCode(Utils.getApp())
      // An empty stored language code falls back to the system locale's code.
      if (StringUtils.isNullOrEmpty(languageCode)) {
        languageCode = LanguageUtils.getLanguageCode(LanguageUtils.getSystemLocale())
      }
      // User-Agent is replaced, but Accept-Language is added, so a request that already carries
      // one ends up with two values.
      val builder = chain.request()
        .newBuilder().removeHeader("User-Agent")
        .addHeader("User-Agent", USER_AGENT)

      val request = builder
        .addHeader("Accept-Language", languageCode)
        .build()
      chain.proceed(request)
    }
  }

  private fun printResponseBody(response: Response) {
    val source = response.body?.source()
    source?.request(Long.MAX_VALUE)
    val buffer = source?.buffer
    LogUtils.d("body----->" + buffer?.clone()?.readString(Charset.forName("UTF-8")))
  }

  companion object {
    /**
     * Values are in seconds: TIME_OUT is the connect, read and write timeout, and CALL_TIME_OUT
     * bounds a whole call.
     */
    const val TIME_OUT = 30L
    const val CALL_TIME_OUT = 600L

    /**
     * SYNCHRONIZED mode makes concurrent first callers share one instance.
     */
    private val instance: ApiController by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
      ApiController()
    }

    /**
     * Built once on first use, so app and device details stay fixed for the rest of the process.
     */
    private val USER_AGENT: String by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { createUserAgent() }

    @JvmStatic
    fun portalApiService(): PortalApiService = instance.getPortalApiService()

    @JvmStatic
    fun defaultApiService() = instance.getDefaultApiService()

    @JvmStatic
    fun crmApiService(): CrmApiService = instance.getCrmApiService()

    /**
     * Exposes the same client, with all its interceptors, for callers that bypass Retrofit.
     */
    @JvmStatic
    fun getOkHttpClient() = instance.okHttpClient

    fun createUserAgent(): String {
      val appInfo = AppUtils.getAppName() + "/" +
        AppUtils.getAppVersionName()
      val bundleId = AppUtils.getAppPackageName()
      val os = "Android " + Build.VERSION.RELEASE + "/" + Build.VERSION.SDK_INT
      val model = Build.BRAND + " " + Build.MODEL
      // Produces a value such as "Name/1.0 (com.example.app; Android 13/33; Brand Model)", which
      // is passed through NetworkUtils.dealChineseChar before it is returned.
      val header = "$appInfo ($bundleId; $os; $model)"
      LogUtils.d(header)
      return NetworkUtils.dealChineseChar(header)
    }
  }
}
