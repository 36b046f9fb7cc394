/*
 * Robolectric tests parcel request and response models and read them back through each CREATOR,
 * with roundTrip as the shared check. Besides the getters each test asserts, roundTrip requires
 * that reading consumes exactly the bytes written and that the copy marshals to the same bytes as
 * the original. A field that is written but not read, is read out of order, or is lost in the copy
 * therefore fails even when no getter checks it. Several cases parcel one object more than once to
 * show that unset, false and set values of nullable fields stay apart.
 */
package com.payu.india.Model;

import static org.junit.Assert.*;

import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ModelParcelTest {

    /**
     * Writes the value with flags 0 into a fresh Parcel and returns the raw bytes from marshall.
     * The parcel is recycled before returning, so the array is all that is kept.
     */
    private static byte[] bytes(Parcelable value) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        byte[] data = parcel.marshall();
        parcel.recycle();
        return data;
    }

    /** Parcels the value, reads it back and checks the copy parcels to the same bytes. */
    private static <T extends Parcelable> T roundTrip(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // This is where writing ended. After reading from position 0, the read position must land
        // on the same offset, or the reader skipped bytes or read past the written ones.
        int written = parcel.dataPosition();
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        assertEquals("all that was written is read", written, parcel.dataPosition());
        parcel.recycle();
        // This is a second, independent check. Each side is parcelled on its own, so any field the
        // reader drops or changes shows up as different bytes.
        assertArrayEquals(bytes(value), bytes(copy));
        return copy;
    }

    /**
     * Gives a real java.util.ArrayList, not the fixed-size list that Arrays.asList returns.
     */
    private static <T> ArrayList<T> listOf(T... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    @Test
    public void transactionResponsesSurviveParcel() {
        TransactionResponse response = new TransactionResponse();
        response.setPaymentId("p1");
        response.setStatus("success");
        response.setAmount(10.5);
        response.setSuccess(true);
        // Nested parcelables and lists are set, so their own write and read steps run inside the
        // response's.
        response.setCardDetails(new CardInformation());
        response.setLineItems(listOf(new LineItem(), new LineItem()));
        response.setSplitInfos(listOf(new SplitInfo()));
        response.setUserCredentials(new UserCredentials());
        ItemLists lists = new ItemLists();
        lists.setPrimaryItems(listOf(new LineItem()));
        response.setItemLists(lists);
        TransactionResponse copy = roundTrip(response, TransactionResponse.CREATOR);
        assertEquals("p1", copy.getPaymentId());
        assertEquals(10.5, copy.getAmount(), 0);
        assertTrue(copy.isSuccess());
        assertEquals(2, copy.getLineItems().size());
        assertEquals(1, copy.getItemLists().getPrimaryItems().size());
        assertNotNull(copy.getCardDetails());

        TransactionResponse2 second = new TransactionResponse2();
        second.setStatus("parent status");
        second.setAmount(3.0);
        second.setPaymentId("t9");
        second.setStatus2("captured");
        second.setVerified(true);
        TransactionResponse2 copy2 = roundTrip(second, TransactionResponse2.CREATOR);
        assertEquals("parent status", copy2.getStatus());
        assertEquals(3.0, copy2.getAmount(), 0);
        assertEquals("t9", copy2.getPaymentId());
        assertEquals("captured", copy2.getStatus2());
        // After setAmount(3.0), getAmount2 is still null. After the boxed
        // setAmount(Double.valueOf(7)) below, it reads 7, so the test relies on the two calls
        // reaching amount2 differently.
        assertNull(copy2.getAmount2());
        assertTrue(copy2.isVerified());
        second.setAmount(Double.valueOf(7));
        assertEquals(Double.valueOf(7), roundTrip(second, TransactionResponse2.CREATOR).getAmount2());
    }

    @Test
    public void settingsKeepUnsetAndSetFlags() {
        PaymentSettings settings = new PaymentSettings();
        settings.setMerchantKey("key");
        PaymentSettings copy = roundTrip(settings, PaymentSettings.CREATOR);
        assertEquals("key", copy.getMerchantKey());
        // Flags that were never set must come back null, not false, so the parcel has to tell
        // absent apart from false.
        assertNull(copy.getEnableEmi());
        assertNull(copy.getAllowSaveCard());

        // Setting false after the first round trip gave null shows that false and unset stay
        // distinct.
        settings.setEnableEmi(false);
        settings.setAllowSaveCard(true);
        copy = roundTrip(settings, PaymentSettings.CREATOR);
        assertEquals(Boolean.FALSE, copy.getEnableEmi());
        assertEquals(Boolean.TRUE, copy.getAllowSaveCard());
    }

    @Test
    public void labelValuePairsAndSubclassesSurviveParcel() {
        LabelValuePair pair = new LabelValuePair();
        pair.setLabel("l");
        pair.setValue("v");
        // The timestamp is checked twice, unset as null and then set as 5.
        assertNull(roundTrip(pair, LabelValuePair.CREATOR).getTimestampMillis());
        pair.setTimestampMillis(5L);
        assertEquals(Long.valueOf(5), roundTrip(pair, LabelValuePair.CREATOR).getTimestampMillis());

        TokenDetails token = new TokenDetails();
        token.setCardToken("tok");
        token.setCardList(listOf(new CardItem()));
        token.setTags(listOf("a", "b"));
        token.setLocked(true);
        TokenDetails tokenCopy = roundTrip(token, TokenDetails.CREATOR);
        assertEquals("tok", tokenCopy.getCardToken());
        assertEquals(listOf("a", "b"), tokenCopy.getTags());
        assertTrue(tokenCopy.isLocked());

        CustomerProfile profile = new CustomerProfile();
        profile.setFirstName("A");
        profile.setSavedCards(listOf(new CardItem()));
        // Three round trips of one profile cover null, false and true for getVerified.
        assertNull(roundTrip(profile, CustomerProfile.CREATOR).getVerified());
        profile.setVerified(false);
        assertEquals(Boolean.FALSE, roundTrip(profile, CustomerProfile.CREATOR).getVerified());
        profile.setVerified(true);
        assertEquals(Boolean.TRUE, roundTrip(profile, CustomerProfile.CREATOR).getVerified());

        BankAccountInfo account = new BankAccountInfo();
        account.setName("holder");
        account.setVerified(true);
        BankAccountInfo accountCopy = roundTrip(account, BankAccountInfo.CREATOR);
        assertEquals("holder", accountCopy.getName());
        assertTrue(accountCopy.isVerified());
    }

    @Test
    public void otherModelsSurviveParcel() {
        DetailedGeoPoint point = new DetailedGeoPoint();
        point.setLatitude(1.5);
        point.setAddress("street");
        point.setCity("city");
        // Accuracy is not asserted on the copy; roundTrip's byte comparison still covers it.
        point.setAccuracy(3);
        DetailedGeoPoint pointCopy = roundTrip(point, DetailedGeoPoint.CREATOR);
        assertEquals(1.5, pointCopy.getLatitude(), 0);
        assertEquals("city", pointCopy.getCity());
        assertEquals("street", pointCopy.getAddress());

        PagedStringList paged = new PagedStringList();
        paged.setTitle("t");
        paged.setEntries(listOf("x"));
        // The page size is likewise checked only through the byte comparison.
        paged.setPageSize(10);
        assertEquals(listOf("x"), roundTrip(paged, PagedStringList.CREATOR).getEntries());

        MerchantItemList merchant = new MerchantItemList();
        merchant.setMerchantName("m");
        merchant.setItems(listOf(new LineItem()));
        assertEquals(1, roundTrip(merchant, MerchantItemList.CREATOR).getItems().size());

        CustomerInfo customer = new CustomerInfo();
        customer.setCustomerId("c");
        customer.setVerified(true);
        // Only roundTrip's own checks apply to this customer and to an empty ItemGroups.
        roundTrip(customer, CustomerInfo.CREATOR);

        roundTrip(new ItemGroups(), ItemGroups.CREATOR);
    }
}
