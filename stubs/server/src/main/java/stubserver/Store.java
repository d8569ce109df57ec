// Part of the REST server stand-in for the app's tests and start: the in-memory state (countries,
// categories, users, adverts, comments, feed, media) and the operations that change it.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public final class Store {
    public static final int PAGE_SIZE = 10;

    public static final class Region {
        public final int id;
        public final String name;

        Region(int id, String name) {
            this.id = id; this.name = name;
        }
    }

    public static final class Currency {
        public final int id;
        public final String name;

        Currency(int id, String name) {
            this.id = id; this.name = name;
        }
    }

    public static final class Country {
        public final int id;
        public final String name, prefix;
        public final List<Region> regions = new ArrayList<>();
        public final List<Currency> currencies = new ArrayList<>();

        Country(int id, String name, String prefix) {
            this.id = id; this.name = name; this.prefix = prefix;
        }
    }

    public static final class Category {
        public final int id, level;
        public final String title, description, icon;
        public final Category parent;
        public final List<Category> children = new ArrayList<>();

        Category(int id, int level, String title, String description, String icon, Category parent) {
            this.id = id; this.level = level; this.title = title; this.description = description; this.icon = icon; this.parent = parent;
        }

        /** True when this category is the given one or lies below it. */
        public boolean within(int categoryId) {
            for (Category c = this; c != null; c = c.parent) if (c.id == categoryId) return true;
            return false;
        }
    }

    public static final class User {
        public final int id;
        public String phone, password, fullName, avatar, whatsapp = "", insta = "", fb = "";
        public int countryId, regionId;
        /** Ids of the users this one follows, of bookmarked adverts, of subscribed level-3 categories. */
        public final Set<Integer> following = new LinkedHashSet<>(), bookmarks = new LinkedHashSet<>(),
                subscriptions = new LinkedHashSet<>();
        /** Push registrations as "type:registration_id". */
        public final List<String> devices = new ArrayList<>();

        User(int id) {
            this.id = id;
        }
    }

    public static final class Advert {
        public final int id;
        public final User owner;
        public final String createdAt;
        public Category category;
        public List<Integer> regions = new ArrayList<>();
        public int currencyId, views;
        public String title, description, price, phone, whatsapp;
        public final List<String> images = new ArrayList<>();
        /** Short description of the discount, null when the advert has none. */
        public String discount;
        long rank;

        Advert(int id, User owner, String createdAt) {
            this.id = id; this.owner = owner; this.createdAt = createdAt;
        }
    }

    public static final class Comment {
        public final int id;
        public final Advert advert;
        public final User owner;
        public final String message, createdAt;
        public final List<Reply> responses = new ArrayList<>();

        Comment(int id, Advert advert, User owner, String message, String createdAt) {
            this.id = id; this.advert = advert; this.owner = owner; this.message = message; this.createdAt = createdAt;
        }
    }

    public static final class Reply {
        public final int id;
        public final Comment comment;
        public final User owner;
        public final String message, createdAt;

        Reply(int id, Comment comment, User owner, String message, String createdAt) {
            this.id = id; this.comment = comment; this.owner = owner; this.message = message; this.createdAt = createdAt;
        }
    }

    /** type 0 advert in a subscribed category, 1 advert of a followed user, 2 comment on own advert, 3 reply to own comment. */
    public static final class FeedItem {
        public final int id, type;
        public final User to, actor;
        public final Advert advert;
        public final Comment comment;
        public final Reply reply;
        public final String createdAt;
        public boolean read;

        FeedItem(int id, int type, User to, User actor, Advert advert, Comment comment, Reply reply, String createdAt) {
            this.id = id; this.type = type; this.to = to; this.actor = actor; this.advert = advert; this.comment = comment; this.reply = reply; this.createdAt = createdAt;
        }
    }

    public static final class Banner {
        public final int categoryId, advertId;
        public final String image;

        Banner(int categoryId, int advertId, String image) {
            this.categoryId = categoryId; this.advertId = advertId; this.image = image;
        }
    }

    public static final class Taxi {
        public final String title, charging, phone, whatsapp;

        Taxi(String title, String charging, String phone, String whatsapp) {
            this.title = title; this.charging = charging; this.phone = phone; this.whatsapp = whatsapp;
        }
    }

    /** Where the server is reached, ending in "/"; media URLs start with it. */
    public final String baseUrl;
    public final List<Country> countries = new ArrayList<>();
    public final Map<Integer, Category> categories = new LinkedHashMap<>();
    public final List<User> users = new ArrayList<>();
    public final Map<String, User> tokens = new HashMap<>();
    public final List<Advert> adverts = new ArrayList<>();
    public final List<Comment> comments = new ArrayList<>();
    public final List<FeedItem> feed = new ArrayList<>();
    public final List<Banner> banners = new ArrayList<>();
    public final List<Taxi> taxis = new ArrayList<>();
    /** Users who asked for a banner. */
    public final List<User> bannerRequests = new ArrayList<>();
    public final Map<String, byte[]> media = new HashMap<>();
    private final Map<String, Integer> seqs = new HashMap<>();
    private long rank;

    Store(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    int next(String kind) {
        return seqs.merge(kind, 1, Integer::sum);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").format(new Date());
    }

    public User user(int id) {
        return users.stream().filter(u -> u.id == id).findFirst().orElse(null);
    }

    public User userByPhone(String phone) {
        return users.stream().filter(u -> u.phone.equals(phone)).findFirst().orElse(null);
    }

    /** The user's token, made on first use and kept afterwards. */
    public String tokenFor(User user) {
        for (Map.Entry<String, User> e : tokens.entrySet()) if (e.getValue() == user) return e.getKey();
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user);
        return token;
    }

    public Advert advert(int id) {
        return adverts.stream().filter(a -> a.id == id).findFirst().orElse(null);
    }

    public Category category(int id, int level) {
        Category c = categories.get(id);
        return c != null && c.level == level ? c : null;
    }

    public List<Category> categories(int level) {
        return categories.values().stream().filter(c -> c.level == level).collect(Collectors.toList());
    }

    public Region region(int id) {
        for (Country c : countries) for (Region r : c.regions) if (r.id == id) return r;
        return null;
    }

    public Country country(int id) {
        return countries.stream().filter(c -> c.id == id).findFirst().orElse(null);
    }

    public Currency currency(int id) {
        for (Country c : countries) for (Currency x : c.currencies) if (x.id == id) return x;
        return null;
    }

    public List<Currency> currencies() {
        Map<Integer, Currency> all = new LinkedHashMap<>();
        for (Country c : countries) for (Currency x : c.currencies) all.put(x.id, x);
        return new ArrayList<>(all.values());
    }

    /** Adverts passing the filter, the most recently posted or raised first. */
    public List<Advert> adverts(Predicate<Advert> filter) {
        return adverts.stream().filter(filter).sorted((a, b) -> Long.compare(b.rank, a.rank))
                .collect(Collectors.toList());
    }

    public List<FeedItem> feedOf(User user) {
        List<FeedItem> list = feed.stream().filter(f -> f.to == user).collect(Collectors.toList());
        Collections.reverse(list);
        return list;
    }

    User addUser(String phone, String password, String fullName, int countryId, int regionId) {
        User u = new User(next("user"));
        u.phone = phone;
        u.password = password;
        u.fullName = fullName;
        u.countryId = countryId;
        u.regionId = regionId;
        users.add(u);
        return u;
    }

    /** Stores the bytes under a fresh name and answers the URL that serves them. */
    String putMedia(String filename, byte[] data) {
        String name = next("media") + "-" + (filename == null ? "image.png" : filename.replaceAll("[^A-Za-z0-9._-]", "_"));
        media.put(name, data);
        return baseUrl + "media/" + name;
    }

    /** Posts an advert and feeds it to the owner's followers and the category's subscribers. */
    Advert addAdvert(User owner, Category category, List<Integer> regions, int currencyId, String title,
                     String description, String price, String phone, String whatsapp) {
        Advert a = new Advert(next("advert"), owner, now());
        a.category = category;
        a.regions = regions;
        a.currencyId = currencyId;
        a.title = title;
        a.description = description;
        a.price = price;
        a.phone = phone;
        a.whatsapp = whatsapp;
        a.rank = ++rank;
        adverts.add(a);
        for (User u : users) {
            if (u == owner) continue;
            int type = u.following.contains(owner.id) ? 1 : u.subscriptions.contains(category.id) ? 0 : -1;
            if (type >= 0) addFeed(type, u, owner, a, null, null);
        }
        return a;
    }

    void up(Advert a) {
        a.rank = ++rank;
    }

    void deleteAdvert(Advert a) {
        adverts.remove(a);
        comments.removeIf(c -> c.advert == a);
        feed.removeIf(f -> f.advert == a);
        banners.removeIf(b -> b.advertId == a.id);
        for (User u : users) u.bookmarks.remove(a.id);
    }

    Comment addComment(Advert a, User owner, String message) {
        Comment c = new Comment(next("comment"), a, owner, message, now());
        comments.add(c);
        if (a.owner != owner) addFeed(2, a.owner, owner, a, c, null);
        return c;
    }

    Reply addReply(Comment c, User owner, String message) {
        Reply r = new Reply(next("reply"), c, owner, message, now());
        c.responses.add(r);
        if (c.owner != owner) addFeed(3, c.owner, owner, c.advert, c, r);
        return r;
    }

    private void addFeed(int type, User to, User actor, Advert a, Comment c, Reply r) {
        feed.add(new FeedItem(next("feed"), type, to, actor, a, c, r, now()));
    }
}
