package net.dradelio.android.data;

import android.content.Context;

import net.dradelio.pro.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Supplies the list of countries shipped in {@code res/raw/countries.csv}. Each line of that file
 * is {@code CODE,Name,latitude,longitude} (ISO 3166-1 alpha-2 code, display name and an
 * approximate centre point); the list is returned in file order, which is sorted by name.
 */
public class CountryProvider {

    private CountryProvider() {
    }

    /** Reads and parses the bundled country list; a new list is built on every call. */
    public static List<Country> getCountries(Context context) {
        List<Country> countries = new ArrayList<Country>();
        InputStream in = context.getResources().openRawResource(R.raw.countries);
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty()) {
                    continue;
                }
                String[] parts = line.split(",");
                countries.add(new Country(parts[0], parts[1],
                        Double.parseDouble(parts[2]), Double.parseDouble(parts[3])));
            }
        } catch (IOException e) {
            throw new RuntimeException("Could not read the bundled country list", e);
        } finally {
            try {
                reader.close();
            } catch (IOException ignored) {
                // Nothing useful to do; the data has already been read or the error reported.
            }
        }
        return countries;
    }

    /** One country: ISO code, display name and an approximate centre point. */
    public static class Country {
        private final String code;
        private final String name;
        private final double latitude;
        private final double longitude;

        public Country(String code, String name, double latitude, double longitude) {
            this.code = code;
            this.name = name;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }
    }
}
