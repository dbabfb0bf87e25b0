// Stand-in for Google Mobile Ads' AdRequest (com.google.android.gms.ads): holds the targeting the app sets.
package com.google.android.gms.ads;

import android.location.Location;

import java.util.Date;

public final class AdRequest {
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    final int gender;
    final Date birthday;
    final Location location;

    private AdRequest(Builder b) {
        gender = b.gender;
        birthday = b.birthday;
        location = b.location;
    }

    public static final class Builder {
        private int gender;
        private Date birthday;
        private Location location;

        public Builder setGender(int gender) {
            this.gender = gender;
            return this;
        }

        public Builder setBirthday(Date birthday) {
            this.birthday = birthday;
            return this;
        }

        public Builder setLocation(Location location) {
            this.location = location;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
