/*
 * Carries everything the digital certificate test screen needs as one Parcelable, so it can travel
 * in a Bundle. writeToParcel writes the three strings, the public flag as one byte, then the test
 * data, question list and user as Serializable objects. The private Parcel constructor reads them
 * back in that same order. The getters return the stored objects themselves, including the mutable
 * question list.
 */
package com.zalmeno.ableview.DigitalTest;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalmeno.ablecore.UserAuthentication.Objects.AbleUser;

import java.util.ArrayList;

import objects.AbleQuestion;
import objects.TestData;

/**
 * What the digital certificate test shows: its menu text, colour, header image, course and
 * questions, and for whom.
 */
public class DigitalCertificateTestContentMenu implements Parcelable {

    private final String text, tintColor, headerImage;
    private final boolean publicApp;
    private final TestData testData;
    private final ArrayList<AbleQuestion> questionsList;
    private final AbleUser currentUser;

    public DigitalCertificateTestContentMenu(String text, String tintColor, String headerImage, boolean publicApp,
                                             TestData testData, ArrayList<AbleQuestion> questionsList, AbleUser currentUser) {
        this.text = text;
        this.tintColor = tintColor;
        this.headerImage = headerImage;
        this.publicApp = publicApp;
        this.testData = testData;
        this.questionsList = questionsList;
        this.currentUser = currentUser;
    }

    /**
     * Reads must follow writeToParcel's order exactly, so a new field goes in at the same position
     * in both; the unchecked cast is needed because readSerializable returns a plain Serializable.
     */
    @SuppressWarnings("unchecked")
    private DigitalCertificateTestContentMenu(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readByte() != 0, (TestData) in.readSerializable(),
                (ArrayList<AbleQuestion>) in.readSerializable(), (AbleUser) in.readSerializable());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeString(tintColor);
        dest.writeString(headerImage);
        // The flag is stored as byte 1 or 0 and read back as true for any nonzero byte.
        dest.writeByte((byte) (publicApp ? 1 : 0));
        dest.writeSerializable(testData);
        // ArrayList and AbleQuestion are both Serializable, so the whole list is serialized with
        // each question's choices and selected index.
        dest.writeSerializable(questionsList);
        dest.writeSerializable(currentUser);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DigitalCertificateTestContentMenu> CREATOR = new Creator<DigitalCertificateTestContentMenu>() {
        @Override
        public DigitalCertificateTestContentMenu createFromParcel(Parcel in) {
            return new DigitalCertificateTestContentMenu(in);
        }

        @Override
        public DigitalCertificateTestContentMenu[] newArray(int size) {
            return new DigitalCertificateTestContentMenu[size];
        }
    };

    public String getText() {
        return text;
    }

    public String getTintColor() {
        return tintColor;
    }

    public String getHeaderImage() {
        return headerImage;
    }

    public boolean isPublicApp() {
        return publicApp;
    }

    public TestData getTestData() {
        return testData;
    }

    public ArrayList<AbleQuestion> getQuestionsList() {
        return questionsList;
    }

    public AbleUser getCurrentUser() {
        return currentUser;
    }
}
