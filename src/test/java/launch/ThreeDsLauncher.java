/*
 * Starts a local GatewayServer with the 3DS routes for one merchant key and salt, and publishes
 * its URL in the gateway.url system property. It then runs the 3DS UI module's own Merchant
 * (com.payu.threedsui.Merchant, not launch.Merchant) with the card and amount from -D properties.
 * It waits for the outcome, taking one extra authentication step after a fallback that produced a
 * challenge, and prints the BIN lookup, the initiate result and the device data. The finally block
 * clears the property and stops the server whatever happened.
 */
package launch;

import com.payu.paymentparamhelper.PaymentRequestParams;
import com.payu.threeDS2.config.SdkConfig;
import com.payu.threedsbase.data.apiResponse.ThreeDsApiResponse;
import com.payu.threedsbase.data.apiResponse.ThreeDsCardDetails;
import com.payu.threedsbase.enums.ThreeDsFlow;
import com.payu.threedsui.Merchant;
import com.payu.threedsui.ThreeDsSdkManager;
import com.payu.threedsui.viewmodel.ThreeDsViewModel;

import gateway.GatewayServer;
import gateway.ThreeDsRoutes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the 3DS flow in its host (Robolectric) against the gateway stand-in on this machine and
 * prints what each step returned. Input (-D): card, amount, fallback (true/false), key and salt
 * (the merchant's; the stand-in knows merchantKey/merchantSalt).
 * mvn -B -q test -Dtest=ThreeDsLauncher -Dsurefire.failIfNoSpecifiedTests=false -Dcard=5200001111111111 -Dfallback=true
 */
@RunWith(RobolectricTestRunner.class)
public class ThreeDsLauncher {
    @Test
    public void run() throws Exception {
        GatewayServer server = new ThreeDsRoutes("merchantKey", "merchantSalt").addTo(new GatewayServer()).start(false);
        // Set before the flow starts and cleared in finally, so the property does not outlive this
        // run.
        System.setProperty("gateway.url", server.url("/"));
        try {
            PaymentRequestParams params = Merchant.params(System.getProperty("key", "merchantKey"),
                    System.getProperty("card", "4012001111111111"), System.getProperty("amount", "10.00"));
            Merchant merchant = new Merchant(System.getProperty("salt", "merchantSalt"));
            merchant.print = true;
            // Fallback is on only when -Dfallback is "true", ignoring case.
            merchant.start(params, Boolean.getBoolean("fallback"));
            ThreeDsViewModel viewModel = merchant.viewModel;
            // await gives the outcome as text. A second await runs only after "fallback" with a
            // challenge response present, once AuthenticatePayment has been asked for.
            String outcome = merchant.await();
            if (outcome.equals("fallback") && viewModel.getChallengeResponse().getValue() != null) {
                System.out.println("Fallback: the challenge is done out of band; the merchant asks for its status");
                viewModel.proceedTo(ThreeDsFlow.AuthenticatePayment);
                merchant.await();
            }
            ThreeDsApiResponse bin = viewModel.getBinInfoResult().getValue();
            ThreeDsCardDetails challenge = viewModel.getChallengeResponse().getValue();
            System.out.println("Bin lookup: " + (bin == null ? "-" : bin.cardType + " " + bin.category + ", " + bin.issuingBank
                    + ", 3DS " + bin.messageVersion));
            // A null reference prints "-". Otherwise the result is frictionless when the SDK says
            // so, challenge when a challenge response exists, and refused in any other case.
            String reference = SdkConfig.referenceId;
            System.out.println("3DS initiate: " + (reference == null ? "-" : (ThreeDsSdkManager.instance.sdk().isFrictionlessFlow()
                    ? "frictionless" : challenge != null ? "challenge" : "refused") + ", reference " + reference));
            System.out.println("Device data: " + java.util.Objects.toString(viewModel.getDeviceDetailsResult().getValue(), "-"));
        } finally {
            // Runs even when the flow throws, so neither the property nor the server leaks into
            // later tests.
            System.clearProperty("gateway.url");
            server.stop();
        }
    }
}
