package countries;

/** One country of the test-country list: its code, flag, names, and whether it is a common choice. */
public final class CountryInfo {
    public final String code;
    public final String flag;
    public final String name;
    public final String englishName;
    public final boolean hot;

    public CountryInfo(String code, String flag, String name, String englishName, boolean hot) {
        this.code = code;
        this.flag = flag;
        this.name = name;
        this.englishName = englishName;
        this.hot = hot;
    }
}
