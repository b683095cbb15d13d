/*
 * Wraps the callback-based Install Referrer client in one suspending call that returns an
 * AttributionSource. Setup failure, a service disconnect or a failed read all yield a null
 * referrer instead of an error. The connection is ended after a successful setup or on
 * cancellation.
 */
package io.adn.sdk.internal.data.repository

import android.content.Context
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import io.adn.sdk.internal.domain.model.ad.AttributionSource
import io.adn.sdk.internal.domain.repository.InstallReferrerRepository
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

internal class InstallReferrerRepositoryImpl(
    private val context: Context,
) : InstallReferrerRepository {

    override suspend fun getInstallReferrer(): AttributionSource = suspendCancellableCoroutine { continuation ->
        val referrerClient = InstallReferrerClient.newBuilder(context).build()

        // runCatching swallows any exception from ending the connection, so it cannot escape the
        // listener callback or the cancellation handler.
        fun endConnection() = runCatching { referrerClient.endConnection() }

        // Resumes only once; later callbacks after cancellation or completion are ignored
        fun resumeIfActive(source: AttributionSource) {
            runCatching {
                if (continuation.isActive) {
                    continuation.resume(source)
                }
            }
        }

        referrerClient.startConnection(
            object : InstallReferrerStateListener {
                override fun onInstallReferrerSetupFinished(responseCode: Int) {
                    // Any non-OK response code gives a null referrer rather than failing the call.
                    val referrer = if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                        runCatching { referrerClient.installReferrer.installReferrer }.getOrNull()
                    } else {
                        null
                    }
                    resumeIfActive(AttributionSource(referrer))
                    // The connection is ended only after the referrer has been read and the result
                    // delivered.
                    endConnection()
                }

                override fun onInstallReferrerServiceDisconnected() {
                    // A disconnect before setup finishes resumes with null so the caller does not
                    // hang. If setup already resumed, this call is ignored, and the connection is
                    // not ended here.
                    resumeIfActive(AttributionSource(null))
                }
            }
        )
        // Cancellation ends the connection, so the client is released even if no callback ever
        // arrives.
        continuation.invokeOnCancellation {
            endConnection()
        }
    }

}
