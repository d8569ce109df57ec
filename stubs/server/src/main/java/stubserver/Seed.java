// Part of the REST server stand-in for the app's tests and start: the sample data every start begins with,
// and the small generated PNG images it serves for adverts, icons, avatars and banners.
package stubserver;

import stubserver.Store.Advert;
import stubserver.Store.Category;
import stubserver.Store.Country;
import stubserver.Store.Currency;
import stubserver.Store.Region;
import stubserver.Store.User;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/*
 * Seed accounts (phone / password, country id, region id):
 *   user 1  +996700000001 / password1  (1, 1)  owns adverts 1, 3-8 and the odd ones 13-21
 *   user 2  +996700000002 / password2  (1, 3)  owns adverts 2, 9, 10; follows user 1, subscribes to level-3
 *           categories 101 and 102, bookmarks adverts 1 and 3 (so their feed holds 18 items, two pages)
 *   user 3  +77010000003  / password3  (2, 6)  owns adverts 11, 12 and the even ones 14-22
 * Countries 1 (+996, regions 1-5, currencies 1 and 2), 2 (+7, regions 6-8, currencies 3 and 2),
 *   3 (+7, regions 9-10, currencies 4 and 2). Level-1 categories: 1 НЕДВИЖИМОСТЬ, 2 СТРОИТЕЛЬНЫЕ МАТЕРИАЛЫ,
 *   3 СТРОИТЕЛЬНЫЕ РАБОТЫ, 4 АРЕНДА СПЕЦТЕХНИКИ; level 2: 11-18, two under each; level 3: 101-116, two under each.
 * Category 101 holds 11 adverts (two pages). Discounts on adverts 1, 4, 6, 8, 11; banners for 1, 5, 11.
 * Comments on advert 1: user 2 asks, user 1 replies, user 3 asks.
 */
final class Seed {
    private Seed() {
    }

    static void fill(Store s) {
        country(s, 1, "Кыргызстан", "+996", new String[]{"Бишкек", "Чуйская область", "Ошская область",
                "Иссык-Кульская область", "Нарынская область"}, new Currency(1, "сом"), new Currency(2, "USD"));
        country(s, 2, "Казахстан", "+7", new String[]{"Алматы", "Астана", "Шымкент"},
                new Currency(3, "тенге"), new Currency(2, "USD"));
        country(s, 3, "Россия", "+7", new String[]{"Москва", "Санкт-Петербург"},
                new Currency(4, "руб"), new Currency(2, "USD"));

        String[][] tree = {
                {"НЕДВИЖИМОСТЬ", "Квартиры", "Продажа квартир", "Аренда квартир",
                        "Дома и участки", "Продажа домов", "Земельные участки"},
                {"СТРОИТЕЛЬНЫЕ МАТЕРИАЛЫ", "Стеновые материалы", "Кирпич", "Цемент и смеси",
                        "Отделочные материалы", "Плитка", "Краски"},
                {"СТРОИТЕЛЬНЫЕ РАБОТЫ", "Ремонт", "Ремонт квартир", "Сантехнические работы",
                        "Строительство", "Строительство домов", "Кровельные работы"},
                {"АРЕНДА СПЕЦТЕХНИКИ", "Землеройная техника", "Экскаваторы", "Бульдозеры",
                        "Подъемная техника", "Автокраны", "Манипуляторы"}};
        int id2 = 11, id3 = 101;
        for (int i = 0; i < tree.length; i++) {
            String[] t = tree[i];
            Category c1 = category(s, i + 1, 1, t[0], "Раздел «" + t[0].toLowerCase() + "»: объявления и скидки.",
                    s.putMedia("icon-" + (i + 1) + ".png", png(48, 48, 0x3366CC + i * 0x202000)), null);
            for (int j = 1; j < t.length; j += 3) {
                Category c2 = category(s, id2++, 2, t[j], "", null, c1);
                category(s, id3++, 3, t[j + 1], "", null, c2);
                category(s, id3++, 3, t[j + 2], "", null, c2);
            }
        }

        User u1 = user(s, "+996700000001", "password1", "Айбек Асанов", 1, 1, true);
        User u2 = user(s, "+996700000002", "password2", "Айгуль Токтогулова", 1, 3, true);
        User u3 = user(s, "+77010000003", "password3", "Иван Петров", 2, 6, false);
        u1.whatsapp = "+996700000001";
        u1.insta = "aibek.build";
        u2.following.add(u1.id);
        u2.subscriptions.addAll(Arrays.asList(101, 102));

        // category, owner, title, price, currency, regions, discount
        Object[][] ads = {
                {101, u1, "2-комнатная квартира в центре", "45000", 2, "1", "Скидка 5% при полной оплате"},
                {102, u2, "Сдается 1-комнатная квартира", "15000", 1, "3", null},
                {103, u1, "Дом с участком 6 соток", "-1", 2, "1,2", null},
                {104, u1, "Участок под строительство", "12000", 2, "2", "Скидка 1000$ до конца месяца"},
                {105, u1, "Кирпич облицовочный", "18", 1, "1,3", null},
                {106, u1, "Цемент М400, мешок 50 кг", "420", 1, "1", "10% на опт от 100 мешков"},
                {107, u1, "Керамическая плитка", "650", 1, "1", null},
                {109, u1, "Ремонт квартир под ключ", "-1", 1, "1,2", "Бесплатный выезд замерщика"},
                {110, u2, "Сантехник на дом", "800", 1, "3", null},
                {111, u2, "Строим дома из кирпича", "-1", 2, "3,4", null},
                {113, u3, "Экскаватор в аренду", "25000", 3, "6,7", "Первый час бесплатно"},
                {115, u3, "Автокран 25 тонн", "30000", 3, "6", null}};
        for (Object[] a : ads) advert(s, a);
        for (int i = 1; i <= 10; i++) {
            advert(s, new Object[]{101, i % 2 == 0 ? u3 : u1, "Квартира в новостройке №" + i,
                    String.valueOf(30000 + i * 1500), 2, i % 2 == 0 ? "6" : "1", null});
        }

        s.banners.add(new Store.Banner(11, 1, s.putMedia("banner-1.png", png(320, 120, 0xE07030))));
        s.banners.add(new Store.Banner(13, 5, s.putMedia("banner-2.png", png(320, 120, 0x30A060))));
        s.banners.add(new Store.Banner(17, 11, s.putMedia("banner-3.png", png(320, 120, 0x3070C0))));
        u2.bookmarks.addAll(Arrays.asList(1, 3));

        Advert first = s.advert(1);
        Store.Comment c = s.addComment(first, u2, "Торг уместен?");
        s.addReply(c, u1, "Да, при осмотре.");
        s.addComment(first, u3, "Какой этаж?");

        s.taxis.add(new Store.Taxi("Грузовое такси «Портер»", "от 500 сом/час", "+996555100200", "+996555100200"));
        s.taxis.add(new Store.Taxi("Самосвал 10 тонн", "от 2500 сом/рейс", "+996555300400", "+996555300400"));
        s.taxis.add(new Store.Taxi("Газель с грузчиками", "от 700 сом/час", "+996700500600", ""));
    }

    private static void country(Store s, int id, String name, String prefix, String[] regions, Currency... currencies) {
        Country c = new Country(id, name, prefix);
        int next = s.countries.stream().mapToInt(x -> x.regions.size()).sum() + 1;
        for (String r : regions) c.regions.add(new Region(next++, r));
        c.currencies.addAll(Arrays.asList(currencies));
        s.countries.add(c);
    }

    private static Category category(Store s, int id, int level, String title, String description, String icon, Category parent) {
        Category c = new Category(id, level, title, description, icon, parent);
        if (parent != null) parent.children.add(c);
        s.categories.put(id, c);
        return c;
    }

    private static User user(Store s, String phone, String password, String name, int country, int region, boolean avatar) {
        User u = s.addUser(phone, password, name, country, region);
        if (avatar) u.avatar = s.putMedia("avatar-" + u.id + ".png", png(64, 64, 0x808080 + u.id * 0x301030));
        return u;
    }

    private static void advert(Store s, Object[] a) {
        User owner = (User) a[1];
        List<Integer> regions = new ArrayList<>();
        for (String r : ((String) a[5]).split(",")) regions.add(Integer.parseInt(r));
        Advert ad = s.addAdvert(owner, s.category((Integer) a[0], 3), regions, (Integer) a[4], (String) a[2],
                a[2] + ". Подробности по телефону.", (String) a[3], owner.phone, owner.phone);
        ad.discount = (String) a[6];
        for (int k = 0; k < 1 + ad.id % 2; k++)
            ad.images.add(s.putMedia("advert-" + ad.id + "-" + k + ".png", png(96, 72, 0x204080 * (ad.id + k) & 0xFFFFFF)));
    }

    /** A w x h checkered RGB PNG in the given colour. */
    static byte[] png(int w, int h, int rgb) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                int c = (x / 8 + y / 8) % 2 == 0 ? rgb : (rgb >> 1) & 0x7F7F7F;
                raw.write(c >> 16 & 255);
                raw.write(c >> 8 & 255);
                raw.write(c & 255);
            }
        }
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(zipped)) {
            z.write(raw.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10}, 0, 8);
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", zipped.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array(), 0, 4);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), 0, 4);
    }
}
