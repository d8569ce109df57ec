// Part of the REST server stand-in for the app's tests and start: every call of the app's NestAPI at
// its path, and the JSON shapes of its models (keys as the models' serialized names).
package stubserver;

import com.google.gson.JsonElement;
import stubserver.Store.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Answers each request by matching its slashless path against the routes in the order the
 * constructor registers them: the first whose pattern and method both match runs its handler, or
 * answers 401 if it needs a user and the request has none; a path matched only under other methods
 * gets 405, an unmatched one 404. Handlers read and change the Store the Api was built with and
 * answer through r.send, or throw Fail, which handle turns into that status and body. need gathers
 * field errors for check to throw as one 400, or throws at once given no map.
 */
final class Api {
    static final String NO_CREDENTIALS = "Учетные данные не были предоставлены.";
    private static final String EMPTY = "Это поле не может быть пустым.", BAD_PHONE = "Введите правильный номер телефона.",
            NOT_FOUND = "Страница не найдена.";
    private static final Pattern PHONE = Pattern.compile("\\+\\d{9,15}");
    private static final Pattern PRICE = Pattern.compile("-1|\\d+(\\.\\d+)?");

    /** Thrown by a handler to answer with an error status and body. */
    static final class Fail extends RuntimeException {
        final int status;
        final Object body;

        Fail(int status, Object body) {
            super(null, null, false, false);
            this.status = status;
            this.body = body;
        }
    }

    static final class Route {
        final String method;
        final Pattern path;
        final boolean auth;
        final Consumer<Req> handler;

        Route(String method, String path, boolean auth, Consumer<Req> handler) {
            this.method = method;
            this.path = Pattern.compile(path);
            this.auth = auth;
            this.handler = handler;
        }
    }

    private final Store s;
    private final List<Route> routes = new ArrayList<>();

    Api(Store store) {
        s = store;
        // places, currencies, categories, banners, taxis
        on("GET", "users/countries", false, r -> r.send(200, map(s.countries, this::country)));
        on("GET", "users/countries/(\\d+)", false, r -> r.send(200, country(found(s.country(r.arg(0))))));
        on("GET", "users/regions", false, r -> r.send(200, s.countries.stream()
                .flatMap(c -> c.regions.stream()).map(this::region).collect(Collectors.toList())));
        on("GET", "advert/currencies", false, r -> r.send(200, map(s.currencies(), this::currency)));
        on("GET", "advert/category/1", false, r -> r.send(200, map(s.categories(1), this::cat1)));
        on("GET", "advert/category/2", false, r -> r.send(200, map(s.categories(2), this::cat2)));
        on("GET", "advert/category/2/(\\d+)", false, r -> r.send(200, cat2(found(s.category(r.arg(0), 2)))));
        on("GET", "advert/category/3", false, r -> r.send(200, map(s.categories(3), this::cat3)));
        on("GET", "advert/category-for-filter", false, r -> r.send(200, map(s.categories(3), this::cat3)));
        on("GET", "advert/category/3/(\\d+)", false, r -> {
            Category c = found(s.category(r.arg(0), 3));
            r.send(200, m("title", c.title, "adverts", page(r, s.adverts(a -> a.category == c), brief(r))));
        });
        on("GET", "advert/category/1/(\\d+)/discounts", false, r -> {
            Category c = found(s.category(r.arg(0), 1));
            r.send(200, page(r, s.adverts(a -> a.discount != null && a.category.within(c.id)), brief(r)));
        });
        on("GET", "advert/category/2/(-?\\d+)/banners", false, r -> r.send(200, s.banners.stream()
                .filter(b -> r.arg(0) == -1 || b.categoryId == r.arg(0))
                .map(b -> m("advert", String.valueOf(b.advertId), "image", b.image)).collect(Collectors.toList())));
        on("POST", "users/banner-create-request", true, r -> {
            s.bannerRequests.add(r.user);
            r.send(201, m("detail", "Заявка принята."));
        });
        on("GET", "taxi", false, r -> r.send(200, map(s.taxis, t -> m("title", t.title, "charging", t.charging,
                "phone_number", t.phone, "whatsapp_phone_number", t.whatsapp))));

        // accounts
        on("GET", "users/user-exists", false, r -> r.send(200, m("success", true,
                "user_exists", s.userByPhone(r.q("phone_number")) != null)));
        on("POST", "users/sign-up", false, this::signUp);
        on("POST", "users/sign-in", false, r -> {
            User u = s.userByPhone(text(r, "phone_number"));
            if (u == null || !u.password.equals(text(r, "password")))
                throw new Fail(400, m("non_field_errors", list("Невозможно войти с предоставленными учетными данными.")));
            r.send(200, m("token", s.tokenFor(u)));
        });
        on("PUT", "users/reset-password", false, r -> {
            Map<String, List<String>> e = new LinkedHashMap<>();
            User u = s.userByPhone(text(r, "phone_number"));
            need(e, "phone_number", u != null, "Пользователь с таким номером не найден.");
            need(e, "new_password", !text(r, "new_password").isEmpty(), EMPTY);
            check(e);
            u.password = text(r, "new_password");
            r.send(200, m("detail", "Пароль изменен."));
        });
        on("PUT", "users/change-password", true, r -> {
            if (!r.user.password.equals(text(r, "old_password")))
                throw new Fail(400, m("old_password", list("Incorrect old password")));
            need(null, "new_password", !text(r, "new_password").isEmpty(), EMPTY);
            r.user.password = text(r, "new_password");
            r.send(200, m("detail", "Пароль изменен."));
        });
        on("GET", "users/profile", true, r -> r.send(200, user(r.user)));
        on("PUT", "users/profile", true, this::putProfile);
        on("POST", "users/devices", true, r -> {
            need(null, "registration_id", !text(r, "registration_id").isEmpty(), EMPTY);
            r.user.devices.add(text(r, "type") + ":" + text(r, "registration_id"));
            r.send(201, m("registration_id", text(r, "registration_id"), "type", text(r, "type")));
        });

        // adverts
        on("POST", "advert/new", true, this::postAdvert);
        on("GET", "advert/(\\d+)", false, r -> {
            Advert a = found(s.advert(r.arg(0)));
            a.views++;
            r.send(200, advert(a, r.user, true));
        });
        on("PUT", "advert/(\\d+)", true, this::putAdvert);
        on("DELETE", "advert/(\\d+)", true, r -> {
            s.deleteAdvert(own(r));
            r.send(204, null);
        });
        on("POST", "advert/(\\d+)/upload-image", true, r -> {
            Advert a = own(r);
            List<Req.Part> parts = r.files.get("image");
            need(null, "image", parts != null, "Файл не был отправлен.");
            String url = s.putMedia(parts.get(0).filename, parts.get(0).data);
            a.images.add(url);
            r.send(201, m("image", url));
        });
        on("DELETE", "advert/(\\d+)/delete-image", true, r -> {
            Advert a = own(r);
            String image = r.q("image");
            String name = image.substring(image.lastIndexOf('/') + 1);
            found(a.images.removeIf(i -> i.equals(image) || i.endsWith("/media/" + name)) ? a : null);
            r.send(204, null);
        });
        on("PATCH", "advert/(\\d+)/up", true, r -> {
            s.up(own(r));
            r.send(200, m("detail", "Объявление поднято."));
        });
        on("POST", "advert/(\\d+)/discount", true, r -> {
            Advert a = own(r);
            need(null, "short_description", !text(r, "short_description").trim().isEmpty(), EMPTY);
            a.discount = text(r, "short_description");
            r.send(201, m("short_description", a.discount, "is_active", true));
        });
        on("GET", "users/adverts", true, r -> r.send(200, page(r, s.adverts(a -> a.owner == r.user), brief(r))));
        on("GET", "advert/search", false, this::search);

        // bookmarks, follows
        on("GET", "users/bookmark", true, r -> r.send(200, page(r,
                s.adverts(a -> r.user.bookmarks.contains(a.id)), brief(r))));
        on("POST", "users/bookmark", true, r -> {
            Advert a = found(s.advert(number(text(r, "bookmark"))));
            r.user.bookmarks.add(a.id);
            r.send(201, m("bookmark", a.id));
        });
        on("DELETE", "users/bookmark/(\\d+)", true, r -> {
            found(r.user.bookmarks.remove(r.arg(0)) ? r : null);
            r.send(204, null);
        });
        on("PUT", "users/follower", true, r -> {
            User u = found(s.user(number(text(r, "follower"))));
            need(null, "follower", u != r.user, "Нельзя подписаться на себя.");
            r.user.following.add(u.id);
            r.send(200, m("follower", u.id));
        });
        on("DELETE", "users/follower/(\\d+)", true, r -> {
            found(r.user.following.remove(r.arg(0)) ? r : null);
            r.send(200, m("detail", "Подписка отменена."));
        });

        // comments
        on("GET", "advert/(\\d+)/comments", false, r -> {
            Advert a = found(s.advert(r.arg(0)));
            r.send(200, s.comments.stream().filter(c -> c.advert == a).map(this::comment).collect(Collectors.toList()));
        });
        on("POST", "advert/(\\d+)/comments", true, r -> {
            Advert a = found(s.advert(r.arg(0)));
            need(null, "message", !text(r, "message").trim().isEmpty(), EMPTY);
            r.send(201, comment(s.addComment(a, r.user, text(r, "message"))));
        });
        on("POST", "advert/(\\d+)/comments/responses", true, r -> {
            Advert a = found(s.advert(r.arg(0)));
            Comment c = s.comments.stream().filter(x -> x.advert == a && x.id == number(text(r, "comment")))
                    .findFirst().orElse(null);
            Map<String, List<String>> e = new LinkedHashMap<>();
            need(e, "comment", c != null, "Комментарий не найден.");
            need(e, "message", !text(r, "message").trim().isEmpty(), EMPTY);
            check(e);
            r.send(201, reply(s.addReply(c, r.user, text(r, "message"))));
        });

        // feed and subscriptions
        on("GET", "users/feed", true, r -> {
            List<FeedItem> items = s.feedOf(r.user);
            Map<String, Object> p = page(r, items, this::feedItem);
            int from = (number(r.q("page").isEmpty() ? "1" : r.q("page")) - 1) * Store.PAGE_SIZE;
            items.subList(from, Math.min(items.size(), from + Store.PAGE_SIZE)).forEach(f -> f.read = true);
            r.send(200, p);
        });
        on("GET", "api/v1/users/feed-count", true, r -> r.send(200,
                m("feed_count", s.feedOf(r.user).stream().filter(f -> !f.read).count())));
        on("GET", "users/subscribing-categories/(\\d+)", true, r -> r.send(200, subscriptions(r)));
        on("PUT", "users/subscribing-categories/(\\d+)", true, r -> {
            Category c2 = found(s.category(r.arg(0), 2));
            JsonElement ids = r.json.get("subscribing_categories");
            need(null, "subscribing_categories", ids != null && ids.isJsonArray(), "Ожидался список.");
            List<Integer> wanted = new ArrayList<>();
            for (JsonElement e : ids.getAsJsonArray()) {
                Category c3 = s.category(number(e.getAsString()), 3);
                need(null, "subscribing_categories", c3 != null && c3.parent == c2, "Неверная категория " + e + ".");
                wanted.add(c3.id);
            }
            c2.children.forEach(c3 -> r.user.subscriptions.remove(c3.id));
            r.user.subscriptions.addAll(wanted);
            r.send(200, subscriptions(r));
        });
    }

    private void on(String method, String path, boolean auth, Consumer<Req> h) {
        routes.add(new Route(method, path, auth, h));
    }

    /** Runs the route for the path (no leading or trailing slash), filling r's answer. */
    void handle(String path, Req r) {
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher m = route.path.matcher(path);
            if (!m.matches()) continue;
            pathKnown = true;
            if (!route.method.equals(r.method)) continue;
            r.args = new String[m.groupCount()];
            for (int i = 0; i < r.args.length; i++) r.args[i] = m.group(i + 1);
            if (route.auth && r.user == null) {
                r.send(401, m("detail", NO_CREDENTIALS));
                return;
            }
            try {
                route.handler.accept(r);
            } catch (Fail f) {
                r.send(f.status, f.body);
            }
            return;
        }
        if (pathKnown) r.send(405, m("detail", "Метод \"" + r.method + "\" не разрешен."));
        else r.send(404, m("detail", NOT_FOUND));
    }

    // ---- handlers with more steps

    private void signUp(Req r) {
        Map<String, List<String>> e = new LinkedHashMap<>();
        Region region = accountFields(e, r, null);
        need(e, "password", !text(r, "password").isEmpty(), EMPTY);
        check(e);
        User u = s.addUser(text(r, "phone_number"), text(r, "password"), text(r, "full_name").trim(),
                number(text(r, "user_country")), region.id);
        r.send(201, m("token", s.tokenFor(u)));
    }

    private void putProfile(Req r) {
        Map<String, List<String>> e = new LinkedHashMap<>();
        Region region = accountFields(e, r, r.user);
        String whatsapp = text(r, "whatsapp_phone_number");
        need(e, "whatsapp_phone_number", whatsapp.isEmpty() || PHONE.matcher(whatsapp).matches(), BAD_PHONE);
        check(e);
        User u = r.user;
        u.phone = text(r, "phone_number");
        u.fullName = text(r, "full_name").trim();
        u.whatsapp = whatsapp;
        u.insta = text(r, "insta_link");
        u.fb = text(r, "fb_link");
        u.countryId = number(text(r, "user_country"));
        u.regionId = region.id;
        List<Req.Part> avatar = r.files.get("avatar");
        if (avatar != null) u.avatar = s.putMedia(avatar.get(0).filename, avatar.get(0).data);
        r.send(200, user(u));
    }

    /** Checks the fields sign-up and profile edits share; answers the chosen region. */
    private Region accountFields(Map<String, List<String>> e, Req r, User self) {
        String phone = text(r, "phone_number");
        User other = s.userByPhone(phone);
        need(e, "phone_number", PHONE.matcher(phone).matches(), BAD_PHONE);
        need(e, "phone_number", other == null || other == self, "Пользователь с таким номером уже существует.");
        need(e, "full_name", !text(r, "full_name").trim().isEmpty(), EMPTY);
        Country c = s.country(number(text(r, "user_country")));
        Region region = s.region(number(text(r, "user_region")));
        need(e, "user_region", c != null && c.regions.contains(region), "Область не найдена в этой стране.");
        return region;
    }

    private void postAdvert(Req r) {
        Map<String, List<String>> e = new LinkedHashMap<>();
        Category c = s.category(number(text(r, "category")), 3);
        need(e, "category", c != null, "Категория не найдена.");
        List<Integer> regions = new ArrayList<>();
        for (String id : text(r, "regions").split(",")) if (!id.trim().isEmpty()) regions.add(number(id.trim()));
        advertFields(e, r, regions);
        check(e);
        Advert a = s.addAdvert(r.user, c, regions, number(text(r, "currency")), text(r, "title"), text(r, "description"),
                text(r, "price"), text(r, "phone_number"), text(r, "whatsapp_phone_number"));
        for (Req.Part p : r.files.getOrDefault("images", new ArrayList<>())) a.images.add(s.putMedia(p.filename, p.data));
        r.send(201, advert(a, r.user, false));
    }

    /** A full replacement of the advert's texts, price, currency and regions (the app sends them all). */
    private void putAdvert(Req r) {
        Advert a = own(r);
        Map<String, List<String>> e = new LinkedHashMap<>();
        List<Integer> regions = new ArrayList<>();
        JsonElement ids = r.json.get("regions");
        if (ids != null && ids.isJsonArray()) for (JsonElement id : ids.getAsJsonArray()) regions.add(number(id.getAsString()));
        advertFields(e, r, regions);
        check(e);
        a.regions = regions;
        a.currencyId = number(text(r, "currency"));
        a.title = text(r, "title");
        a.description = text(r, "description");
        a.price = text(r, "price");
        a.phone = text(r, "phone_number");
        a.whatsapp = text(r, "whatsapp_phone_number");
        r.send(200, advert(a, r.user, false));
    }

    private void advertFields(Map<String, List<String>> e, Req r, List<Integer> regions) {
        need(e, "regions", !regions.isEmpty() && regions.stream().allMatch(id -> s.region(id) != null), "Выберите области из списка.");
        need(e, "currency", s.currency(number(text(r, "currency"))) != null, "Валюта не найдена.");
        need(e, "title", !text(r, "title").trim().isEmpty(), EMPTY);
        need(e, "price", PRICE.matcher(text(r, "price")).matches(), "Введите правильное число.");
        need(e, "phone_number", PHONE.matcher(text(r, "phone_number")).matches(), BAD_PHONE);
        need(e, "whatsapp_phone_number", text(r, "whatsapp_phone_number").isEmpty()
                || PHONE.matcher(text(r, "whatsapp_phone_number")).matches(), BAD_PHONE);
    }

    private void search(Req r) {
        String title = r.q("title").trim().toLowerCase();
        List<Integer> regions = r.query.getOrDefault("regions", new ArrayList<>()).stream()
                .filter(x -> !x.isEmpty()).map(Api::number).collect(Collectors.toList());
        String category = r.q("category_id"), min = r.q("min_price"), max = r.q("max_price");
        boolean discount = "true".equalsIgnoreCase(r.q("is_discount"));
        Predicate<Advert> p = a -> (title.isEmpty() || a.title.toLowerCase().contains(title))
                && (regions.isEmpty() || a.regions.stream().anyMatch(regions::contains))
                && (category.isEmpty() || a.category.within(number(category)))
                && (!discount || a.discount != null)
                && (min.isEmpty() || price(a) >= decimal(min))
                && (max.isEmpty() || (price(a) >= 0 && price(a) <= decimal(max)));
        r.send(200, page(r, s.adverts(p), brief(r)));
    }

    private Map<String, Object> subscriptions(Req r) {
        Category c2 = found(s.category(r.arg(0), 2));
        return m("subscribing_categories", c2.children.stream().filter(c3 -> r.user.subscriptions.contains(c3.id))
                .map(this::cat3).collect(Collectors.toList()));
    }

    /** The caller's own advert named by the path, else 404 or 403. */
    private Advert own(Req r) {
        Advert a = found(s.advert(r.arg(0)));
        if (a.owner != r.user) throw new Fail(403, m("detail", "Это объявление другого пользователя."));
        return a;
    }

    // ---- JSON shapes

    private Map<String, Object> country(Country c) {
        return m("id", c.id, "country_name", c.name, "country_prefix", c.prefix,
                "regions", map(c.regions, this::region), "country_currencies", map(c.currencies, this::currency));
    }

    private Map<String, Object> region(Region r) {
        return m("id", r.id, "region_name", r.name);
    }

    private Map<String, Object> currency(Currency c) {
        return m("id", c.id, "currency_name", c.name);
    }

    private Map<String, Object> cat1(Category c) {
        return m("id", c.id, "title", c.title, "description", c.description, "icon", c.icon,
                "second_level_categories", map(c.children, this::cat2));
    }

    private Map<String, Object> cat2(Category c) {
        return m("id", c.id, "title", c.title, "third_level_categories", map(c.children, this::cat3));
    }

    private Map<String, Object> cat3(Category c) {
        return m("id", c.id, "title", c.title);
    }

    /** The User model: country and region by name. */
    private Map<String, Object> user(User u) {
        Country c = s.country(u.countryId);
        Region r = s.region(u.regionId);
        return m("id", u.id, "phone_number", u.phone, "full_name", u.fullName, "avatar", u.avatar,
                "whatsapp_phone_number", u.whatsapp, "insta_link", u.insta, "fb_link", u.fb,
                "user_country", c == null ? null : c.name, "user_region", r == null ? null : r.name);
    }

    /** The Owner model: as User, but country and region by id. */
    private Map<String, Object> owner(User u) {
        Map<String, Object> m = user(u);
        m.put("user_country", u.countryId);
        m.put("user_region", u.regionId);
        return m;
    }

    private Map<String, Object> advert(Advert a, User viewer, boolean full) {
        Currency cur = s.currency(a.currencyId);
        Map<String, Object> m = m("id", a.id, "title", a.title, "description", a.description, "price", a.price,
                "currency", cur == null ? null : cur.name, "images", a.images, "is_discount", a.discount != null,
                "discount", a.discount == null ? null : m("short_description", a.discount, "is_active", true),
                "is_bookmark", viewer != null && viewer.bookmarks.contains(a.id),
                "is_follow", viewer != null && viewer.following.contains(a.owner.id),
                "views_count", a.views, "comments_count", s.comments.stream().filter(c -> c.advert == a).count(),
                "regions", a.regions.stream().map(s::region).filter(x -> x != null).map(this::region).collect(Collectors.toList()),
                "phone_number", a.phone, "whatsapp_phone_number", a.whatsapp, "owner", owner(a.owner));
        if (full) {
            m.put("related_adverts", s.adverts(x -> x != a && x.category == a.category).stream().limit(6)
                    .map(x -> advert(x, viewer, false)).collect(Collectors.toList()));
            m.put("owner_adverts", s.adverts(x -> x != a && x.owner == a.owner).stream().limit(6)
                    .map(x -> advert(x, viewer, false)).collect(Collectors.toList()));
        }
        return m;
    }

    /** Adverts in lists: without related and owner adverts. */
    private Function<Advert, Object> brief(Req r) {
        return a -> advert(a, r.user, false);
    }

    private Map<String, Object> comment(Comment c) {
        return m("id", c.id, "owner", user(c.owner), "message", c.message, "created_at", c.createdAt,
                "updated_at", c.createdAt, "responses", map(c.responses, this::reply));
    }

    private Map<String, Object> reply(Reply x) {
        return m("id", x.id, "comment", x.comment.id, "owner", owner(x.owner), "message", x.message,
                "created_at", x.createdAt, "updated_at", x.createdAt);
    }

    private Map<String, Object> userNotif(User u) {
        return m("id", u.id, "full_name", u.fullName, "avatar", u.avatar);
    }

    private Map<String, Object> feedItem(FeedItem f) {
        Advert a = f.advert;
        Object comment = null, response = null;
        if (f.comment != null) {
            String position = String.valueOf(s.comments.stream().filter(c -> c.advert == a)
                    .collect(Collectors.toList()).indexOf(f.comment));
            comment = m("id", f.comment.id, "owner", userNotif(f.comment.owner), "message", f.comment.message,
                    "comment_position", position, "response_position", null);
            if (f.reply != null) response = m("id", f.reply.id, "owner", userNotif(f.reply.owner), "message", f.reply.message,
                    "comment_position", position, "response_position", String.valueOf(f.comment.responses.indexOf(f.reply)));
        }
        return m("id", f.id, "feed_type", f.type, "created_at", f.createdAt,
                "advert", m("id", a.id, "title", a.title, "image", a.images.isEmpty() ? null : a.images.get(0),
                        "category_title", a.category.title),
                "following_user", userNotif(f.actor), "comment", comment, "comment_response", response);
    }

    /** One page of items: count, next and previous (page numbers as text, or null), results. */
    private <T> Map<String, Object> page(Req r, List<T> items, Function<T, Object> view) {
        int p = number(r.q("page").isEmpty() ? "1" : r.q("page"));
        int from = (p - 1) * Store.PAGE_SIZE, to = Math.min(items.size(), from + Store.PAGE_SIZE);
        if (p < 1 || (p > 1 && from >= items.size())) throw new Fail(404, m("detail", "Неправильная страница."));
        return m("count", items.size(), "next", to < items.size() ? String.valueOf(p + 1) : null,
                "previous", p > 1 ? String.valueOf(p - 1) : null, "results", map(items.subList(from, to), view));
    }

    // ---- small helpers

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static List<String> list(String... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    private static <T> List<Object> map(List<T> items, Function<T, Object> view) {
        return items.stream().map(view).collect(Collectors.toList());
    }

    private static <T> T found(T value) {
        if (value == null) throw new Fail(404, m("detail", NOT_FOUND));
        return value;
    }

    /** A field's text, "" when absent. */
    private static String text(Req r, String key) {
        String v = r.field(key);
        return v == null ? "" : v;
    }

    /** An integer, or -1 (never an id) when the text is not one. */
    private static int number(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static double decimal(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            throw new Fail(400, m("detail", "Введите правильное число: " + text));
        }
    }

    private static double price(Advert a) {
        try {
            return Double.parseDouble(a.price);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Adds msg to field's errors unless ok; with no error map it answers 400 at once. */
    private static void need(Map<String, List<String>> errors, String field, boolean ok, String msg) {
        if (ok) return;
        if (errors == null) throw new Fail(400, m(field, list(msg)));
        errors.computeIfAbsent(field, k -> new ArrayList<>()).add(msg);
    }

    private static void check(Map<String, List<String>> errors) {
        if (!errors.isEmpty()) throw new Fail(400, errors);
    }
}
