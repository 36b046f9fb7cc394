/*
 * Wraps a bundled 3DS SDK in a process-wide singleton that sets the SDK up once and then builds
 * device data for card authentication. initialise stores the activity and builds the SDK
 * configuration through createSdkConfig. It keeps the SDK object only when set-up returns without
 * throwing, and later calls hand back that object's warnings instead of setting up again.
 * generateDeviceData relies on that stored object: it opens a transaction for the card's scheme
 * and version and turns what the transaction yields into DeviceData. Each path in both methods
 * logs through Logger and returns a ThreeDsResult with code 0 on success or 1 with a message on a
 * handled failure.
 */
package com.payu.threeDS2.utils

import android.app.Activity
import com.payu.threeDS2.config.SdkConfig
import com.payu.threeDS2.config.ConfigDefaults
import com.payu.threedsbase.data.CardDetails
import com.payu.threedsbase.data.DeviceData
import com.payu.threedsbase.data.ThreeDsResult
import com.payu.threedsbase.data.WarningData
import com.payu.threedsbase.enums.CardScheme
import com.payu.threedsbase.enums.WarningSeverity
import java.util.Date

object ThreeDsSdkHelper {
    /**
     * Null until initialise gets through set-up; generateDeviceData dereferences it with !!, so
     * initialise must have succeeded before device data is requested.
     */
    var sdkInstance: com.wibmo.threeds2.sdk.l? = null
    /**
     * Replaced on every generateDeviceData call that passes the null check, and set to null when
     * the scheme is neither VISA nor MASTERCARD.
     */
    var currentTransaction: com.wibmo.threeds2.sdk.m? = null
    /**
     * Set at the start of each initialise call and reused by generateDeviceData for logging and
     * analytics; it is null before the first initialise.
     */
    var activity:Activity? = null
    fun initialise(
        activity: Activity,
        config: SdkConfig
    ): ThreeDsResult {
        this.activity = activity
        // On a repeated call the config passed this time is neither validated nor applied; only
        // the stored instance's warnings are mapped and returned with code 0.
        sdkInstance?.let {
            Logger.log(activity, "ThreeDS SDK", "Wibmo SDK already initialised, returned same instance")
            val wibmoWarnings = it.warnings
            val warningDataListBuilder = mutableListOf<WarningData>()
            wibmoWarnings.forEach { item ->
                warningDataListBuilder.add(
                    WarningData(item.a(),item.b(),
                        when(item.c()){
                            // Maps each warning's severity one to one onto WarningSeverity; since
                            // the when is used as an expression, Kotlin requires it to cover every
                            // value it can receive.
                            com.wibmo.threeds2.sdk.cfg.k.LOW -> WarningSeverity.LOW
                            com.wibmo.threeds2.sdk.cfg.k.MEDIUM -> WarningSeverity.MEDIUM
                            com.wibmo.threeds2.sdk.cfg.k.HIGH -> WarningSeverity.HIGH
                        })
                )
            }
            return ThreeDsResult(0, null,warningDataListBuilder.toList())
        }

            Logger.log(activity, "ThreeDS SDK", "ThreeDS SDK initialisation Started")
            // A fresh SDK object is made on each attempt, so a failed attempt leaves nothing
            // behind in sdkInstance.
            val sdk: com.wibmo.threeds2.sdk.l = com.wibmo.threeds2.sdk.impl.a()
            // Runs outside the try, so whatever it throws reaches the caller instead of becoming a
            // ThreeDsResult, and sdkInstance stays null.
            config.validate()
            try {
                sdk.a(
                    activity,
                    createSdkConfig(config),
                    "en_us",
                    null
                )
                // Kept only once set up, so a failed set-up is tried again rather than taken for done.
                sdkInstance = sdk
                Logger.log(activity, "ThreeDS SDK", "ThreeDS SDK successfully initialised")
                return ThreeDsResult(0, null, WarningMapper.toWarnings(sdk.warnings))
            } catch (ex: com.wibmo.threeds2.sdk.error.a) {
                Logger.log(
                    activity,
                    "ThreeDS SDK",
                    "ThreeDS SDK initialisation failed ${ex.message}"
                )
                return ThreeDsResult(1, ex.message, null)
            } catch (ex: com.wibmo.threeds2.sdk.error.b) {
                Logger.log(
                    activity,
                    "ThreeDS SDK",
                    "SDK already initialised ${ex.message}"
                )
                // Here the caller gets a fixed message rather than the exception's, and
                // sdkInstance is still left unassigned.
                return ThreeDsResult(1, "SDK already initialised.", null)
            } catch (ex: com.wibmo.threeds2.sdk.error.d) {
                Logger.log(
                    activity,
                    "ThreeDS SDK",
                    "Wibmo initialization RunTimeException ${ex.message}"
                )
                return ThreeDsResult(1, ex.message,null)
            }

    }

    fun generateDeviceData(
        details: CardDetails
    ): ThreeDsResult {
        // Start time for the duration that each log call below reports.
        val startTime = System.currentTimeMillis()

        // Both values are needed to pick and open a transaction, so a missing one ends the call
        // with code 1 before the SDK is touched.
        if (details.scheme() == null || details.version() == null) {
            Logger.logWithDuration(
                activity,
                "ThreeDS SDK",
                "Card scheme or ThreeDS version cannot be null",
                System.currentTimeMillis() - startTime
            )
            return ThreeDsResult(1, "Card scheme or ThreeDS version cannot be null",null)
        }

        val scheme = details.scheme()
        val version = details.version()
        // The scheme picks the identifier under which createSdkConfig registered a string:
        // MASTERCARD uses m0001 and VISA uses v0001, while any other scheme yields no transaction.
        currentTransaction = when(scheme){
            CardScheme.MASTERCARD -> sdkInstance!!.createTransaction("m0001",version)
            CardScheme.VISA -> sdkInstance!!.createTransaction("v0001", version)
            else -> null
        }
        if (currentTransaction == null) {
            Logger.logWithDuration(
                activity,
                "ThreeDS SDK",
                "Error while creating transaction to generate device details, please try again.",
                System.currentTimeMillis() - startTime

            )
            return ThreeDsResult(1, "Scheme not recognised, please try with VISA or MASTERCARD.",null)

        } else {
            try {
                // currentTransaction was checked non-null just above; the current time is passed
                // along with what the transaction returns.
                val pArq = com.wibmo.threeds2.sdk.k.b(currentTransaction!!.b(),
                    Date()
                )
                // Copies the result field by field, taking crv, kty, x and y from the nested
                // ephemeral public key, which follow JSON Web Key field names.
                val deviceData = DeviceData(
                    pArq.sdkAppID,
                    pArq.sdkEncData,
                    pArq.sdkEphemPubKey.crv,
                    pArq.sdkEphemPubKey.kty,
                    pArq.sdkEphemPubKey.x,
                    pArq.sdkEphemPubKey.y,
                    pArq.sdkTransID,
                    pArq.sdkReferenceNumber
                )
                Logger.logWithDuration(activity, "ThreeDS SDK",deviceData.toString(), System.currentTimeMillis() - startTime)
                // Success and failure are tracked under the same event name and told apart only by
                // the second value.
                Analytics.track(activity, "3DS_DEVICE_COLLECTION","success")
                return ThreeDsResult(0, null,deviceData)
            } catch (exception: com.wibmo.threeds2.sdk.error.d) {
                Logger.logWithDuration(
                    activity,
                    "ThreeDS SDK",
                    "Exception occurred while generating pArq ${exception.message}",
                    System.currentTimeMillis() - startTime
                )
                Analytics.track(activity, "3DS_DEVICE_COLLECTION","failure")
                return ThreeDsResult(1, exception.message,null)
            }
        }
    }

    /**
     * Builds a new configuration on each call, mixing fixed values with ones read from config;
     * initialise passes the result straight into SDK set-up.
     */
    fun createSdkConfig(config: SdkConfig): com.wibmo.threeds2.sdk.cfg.f {
        val sdkConfigBuilder = com.wibmo.threeds2.sdk.cfg.f()
        sdkConfigBuilder.n("eyJ4NWMiOlsiTUlJRGVqQ0NBbUtnQXdJQkFnSUVYUURURkRBTkJna3Foa2lHOXcwQkFRc0ZBREJcL01Rc3dDUVlEVlFRR0V3SkpUakVTTUJBR0ExVUVDQXdKUzJGeWJtRjBZV3RoTVJJd0VBWURWUVFIREFsQ1pXNW5ZV3gxY25VeERqQU1CZ05WQkFvTUJYZHBZbTF2TVJRd0VnWURWUVFMREF0RmJtZHBibVZsY21sdVp6RWlNQ0FHQTFVRUF3d1pkMmxpYlc4dGMzUmhaMmx1WnkxelpHc3RiR2xqWlc1elpUQWVGdzB4T1RBMk1USXhNREkxTWpSYUZ3MHlOREEyTVRJeE1ESTFNalJhTUg4eEN6QUpCZ05WQkFZVEFrbE9NUkl3RUFZRFZRUUlEQWxMWVhKdVlYUmhhMkV4RWpBUUJnTlZCQWNNQ1VKbGJtZGhiSFZ5ZFRFT01Bd0dBMVVFQ2d3RmQybGliVzh4RkRBU0JnTlZCQXNNQzBWdVoybHVaV1Z5YVc1bk1TSXdJQVlEVlFRRERCbDNhV0p0YnkxemRHRm5hVzVuTFhOa2F5MXNhV05sYm5ObE1JSUJJakFOQmdrcWhraUc5dzBCQVFFRkFBT0NBUThBTUlJQkNnS0NBUUVBMW9KTDcxWlVGbUxkaFwvcTNiZnpheXBVUGcxRlpQQ1NkSHZ2cGJJNXJcL2JZXC84UFo5WE9DN00xV2FhcWxxQXM2a2FiMjdpTFZvZXhHSkt5alhVNmNlWjZTbzlqWkhCb2xGenptK3FDRm11U0h4UEVLUERPXC9pcWQxNWVpdEswQ1wvUlFNWmJya1ZwdkpWSzhpM2hVY2YrYkljbFZTdmdVVVp4bkhKVUxsUDNPQitQS2lcL3ZuMWtIWXpPRjBDTFJTZmZtXC8yWFZRaWhvbDF1M2tRRzl4UkFVd3dvMzVWQUtOSnJQZmprMjdSVTVPSUxVQ1hPSTA5SlNWZkIxRWh2VUw1VTFFeHF1aFRhbm1ITEdkMG5cLzNyZ04rTGo1RFNtYUhpNHd3dFFBRnJEZlhMNFZRTG1SalV3a01KTGtDa2dqbWgrU2l6cDFIYUFEMDFjcXNkTzc5Wm5FcndJREFRQUJNQTBHQ1NxR1NJYjNEUUVCQ3dVQUE0SUJBUUFRN1pVTTY5aW82NUlrbTRmT0U0blVxYWJ6SWQ5WG1qY1NsWDdReFl4aFl6RkpkdFJ2NFN3RUo2Z3pvR3lkYTZcL1lsN0lmQXVsTUxadTU0d0dZWG5Sd0oxcGVpK2Q3VWdDM250b3RQMHZXV21hTHhpMzFUVzg4ZEhBWTNYeHB3MDRhVjA3YXYyc0laOFptZFBDMDhoKzBBbzI4WkxFeXZLZ2RnUFVCbHNoRms0TU13ZUJhTEtTNHBxSWppdnFJZldjVlI2UkV1dUpsY2QxM2w1SHRyWnlwXC9XUGM2Q2pXa1RGQjBja01jWVB6UUQzZ2ZubFlDSnVvcjVOWlpCMDV3d2hIampSK0U2RzZZUmJVSU1ZZFZoTWFZNkc2RzBlZ2tZR3lld1RmcVwvWjdnczg2QnZ4Qk1xdHB6Q0VjYXJZeTVVZGkwYU1uRjQrV3FVallkZFJxXC9VSHEiXSwiYWxnIjoiUFMyNTYifQ.eyJpc3N1ZXIiOiAid3d3LndpYm1vLmNvbSIsImlzc3VlZFRvIjogIlBheSBVIiwiZGF0ZU9mSXNzdWUiOiAiMjAxOS0wNy0wOVQxMDoyMjoyMCswMDowMCIsImV4cGlyeURhdGUiOiAiMjAyMS0wOS0wN1QwMDowMDowMCswMDowMCJ9.tl9_8gktZR1o4TPAIM5MKtMIr11wJneLHL19e2gaoZ409pVaW9K0GfAgW9NLRRmZcDq29tQ3ZgSG4s1qAOCIfWfOw5kqO9Co2YCOx5o3nfetgcpGuj7IqS7UpE9ivfroEoTvxIRCfzuwkuAjQssgy8DW7e9AcSxEIqHCZCrQbFYhme-DKvUfGMQxFTTkam3zoOWweOWvHWTSVbdykEhCV9Hp8YVWik7AHmstU3vT11dG7jy1WNJE-nNdJThwVk5P-QgfIZAiLPkEZh3BbCgJjEarcr_yHKA6exJ4zElfLbUSJEu1lY4iYsq27pi-bhnpmDVqQvDgccG-b_Xb-fIZ8A")
        // This identifier must match the one generateDeviceData passes for VISA, so changing one
        // without the other breaks that scheme.
        sdkConfigBuilder.a(
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAst+HGfPPsX3p6HHEQ9YzourlQj16Nscmm13Cp7cZe4dZB2oWnJqZ7oh/pEoEoOAxBw1x4NFgXKTKdHAeu3VBNVw8SwMTdIC+X16VV+3VIyPbUvJXFp3QoR8WUwPB3F1Lb9SMFNS95boYDZKIOdPW0cP1dRi7pFugsBUZDCP/H3nFfBFHMCBoga+P3AHGj5y8RVpv0hS9jaIsYjX+i58B61OGCB7D0AiADNZJuFzw2+xpNkt6NJJF66FPO8qIh8xR2xGVDf7TtCbss/CugLRgSqKab9YRB8/TBTcy5bxj6O8HD6aL2zGLcMY9dCobXxCodLEtMjJdVL8N+iZrsI2gtwIDAQAB.RSA",
            "v0001"
        )
        // This identifier must match the one generateDeviceData passes for MASTERCARD, so the two
        // have to change together.
        sdkConfigBuilder.a(
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAxhfEFuMQfwKcHwSm1rbHmT82eKSCmgpf+8QZwuIBCofl62Y5XDli5eOQeo5+iToJKKgEroMLrIjvvXDSp5MHu0mDmTChD4hiy9s4cAkJokBObgU9HorCOsjSwqNuFovO3jXMp4lgeCTFsF5iAJTZBPN0Nyg2mVZ4kjyAc/4V5oaKEmCgA+Kbi0UNum9n2wN/UYpNiZktk+lr0XrCoOs7KKxGQ2upI7Lr3pO0unIput0IcGQCcehQM4UYvd31x5u8harrun7c6H3jmpPoqEy3DqojvxR05B7zlkqUdbYGu579pCMRijXMyyRfrWEip44pEzJLz1kNCUcvPV8G3ltP3QIDAQAB.RSA",
            "m0001"
        )
        // The challenge timeout comes from ConfigDefaults, so it stays the same whatever SdkConfig
        // is given.
        sdkConfigBuilder.p(ConfigDefaults.challengeTimeoutMinutes)
        sdkConfigBuilder.k(config.getPrimaryKey())
        sdkConfigBuilder.l(config.getSecondaryKey())
        // The server URL and the timeout from config are passed together in one call.
        sdkConfigBuilder.m(
            config.getServerUrl(), config.getTimeout()
        )
        return sdkConfigBuilder
    }
}
