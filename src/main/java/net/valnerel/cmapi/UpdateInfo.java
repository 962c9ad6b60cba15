/*
 * Models an update-check response that Gson can fill from JSON, with a nested LogModel holding
 * three changelog strings. Fields marked SerializedName read the given JSON key. The others
 * (available, result, url and version) match keys by field name under Gson's default naming
 * policy. @Keep on both classes stops code shrinking from removing or renaming them, which would
 * break that name-based mapping.
 */
package net.valnerel.cmapi;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class UpdateInfo {
    /**
     * Read by two getters, getAvailable and isAvailable, which return the same value.
     */
    private boolean available;
    @SerializedName(value = "log")
    private LogModel log;
    /**
     * Held as an int, not a boolean, exactly as the mustupgrade key supplies it; with the implicit
     * default constructor Gson leaves it 0 when the key is absent.
     */
    @SerializedName(value = "mustupgrade")
    private int mustupgrade;
    @SerializedName(value = "new_version")
    private String newVersion;
    private int result;
    /**
     * Kept as a raw string; nothing here parses it.
     */
    @SerializedName(value = "upgradetime")
    private String upgradetime;
    private String url;
    private String version;

    public boolean getAvailable() {
        return available;
    }

    public LogModel getLog() {
        return log;
    }

    public int getMustupgrade() {
        return mustupgrade;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public int getResult() {
        return result;
    }

    public String getUpgradetime() {
        return upgradetime;
    }

    public String getUrl() {
        return url;
    }

    public String getVersion() {
        return version;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public void setLog(LogModel log) {
        this.log = log;
    }

    public void setMustupgrade(int mustupgrade) {
        this.mustupgrade = mustupgrade;
    }

    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setUpgradetime(String upgradetime) {
        this.upgradetime = upgradetime;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * The nested log prints through LogModel.toString, or as null when absent.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder("UpdateInfo{");
        sb.append("available=");
        sb.append(this.available);
        sb.append(", version='");
        sb.append(this.version).append('\'');
        sb.append(", url='");
        sb.append(this.url).append('\'');
        sb.append(", result=");
        sb.append(this.result);
        sb.append(", mustupgrade=");
        sb.append(this.mustupgrade);
        sb.append(", upgradetime='");
        sb.append(this.upgradetime).append('\'');
        sb.append(", newVersion='");
        sb.append(this.newVersion).append('\'');
        sb.append(", log=");
        sb.append(this.log);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Has no constructor of its own, so Gson uses the default one and any changelog key missing
     * from the JSON leaves its field null.
     */
    @Keep
    public static class LogModel {
        /**
         * Each SerializedName repeats its field name, so the JSON key stays fixed even if the
         * field is renamed.
         */
        @SerializedName(value = "changelogchs")
        private String changelogchs;
        @SerializedName(value = "changelogcht")
        private String changelogcht;
        @SerializedName(value = "changelogen")
        private String changelogen;

        public String toString() {
            StringBuilder sb = new StringBuilder("LogModel{");
            sb.append("changelogchs='");
            sb.append(this.changelogchs).append('\'');
            sb.append(", changelogcht='");
            sb.append(this.changelogcht).append('\'');
            sb.append(", changelogen='");
            sb.append(this.changelogen).append('\'');
            sb.append('}');
            return sb.toString();
        }

        public String getChangelogchs() {
            return changelogchs;
        }

        public String getChangelogcht() {
            return changelogcht;
        }

        public String getChangelogen() {
            return changelogen;
        }

        public void setChangelogchs(String changelogchs) {
            this.changelogchs = changelogchs;
        }

        public void setChangelogcht(String changelogcht) {
            this.changelogcht = changelogcht;
        }

        public void setChangelogen(String changelogen) {
            this.changelogen = changelogen;
        }
    }
}
