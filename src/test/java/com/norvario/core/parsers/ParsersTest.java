/*
 * Runs each feed parser on a small JSON file written into a temporary folder that StandInServer
 * serves as the CDN host, and checks the parsed models and what each parser gives on bad or
 * missing input. Every parser is called through Outcome.of, which hands it an argument o and
 * exposes value, error and done; depending on the parser, a failure shows as a message in error,
 * an empty value or a null value. A fresh server and CoordinatorActivity are set up before each
 * test and the server is closed after. The last test parses a manifest API answer straight from a
 * string.
 */
package com.norvario.core.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import com.norvario.core.Outcome;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.models.ChecklistItem;
import com.norvario.core.models.Field;
import com.norvario.core.models.Form;
import com.norvario.core.models.MainManifestFeed;
import com.norvario.core.models.MainManifestFeedKt;
import com.norvario.core.models.OCVItem;
import com.norvario.core.models.OffenderWatchPin;
import com.norvario.core.models.SocialMediaItem;
import com.norvario.core.models.SurveyQuiz;
import com.norvario.stubs.StandInServer;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.JsonEncodingException;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;

/**
 * Each parser on a small feed of the shape it reads, served by the stand-in server, and the
 * manifest answer; the error each caller handles. Feeds are written with ' for ".
 */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

    /**
     * serve returns URLs under this base; the parsers that take no URL read their files from it
     * too.
     */
    private static final String PUBLIC = "https://cdn.vendor.example/apps/demoapp/public/";

    /**
     * JUnit makes a new folder for each test and deletes it after, so no served file carries over
     * between tests.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(data.getRoot());
        Robolectric.buildActivity(CoordinatorActivity.class).setup();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Writes json to the file that the server maps to PUBLIC + name, creating missing folders, and
     * returns that URL. Each ' becomes " so feeds can be written in Java strings without escapes,
     * which means a feed cannot hold a literal apostrophe. Serving the same name again replaces
     * the file, as the about test does.
     */
    private String serve(String name, String json) throws Exception {
        File file = new File(data.getRoot(), "hosts/cdn.vendor.example/apps/demoapp/public/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        return PUBLIC + name;
    }

    @Test
    public void aboutParserReadsTheAppsAboutPage() throws Exception {
        // AboutParser takes no URL and reads page_about.json under PUBLIC; sec 1700000000 with
        // usec 0 becomes 1700000000000 ms, the large image goes to image URLs and the small one to
        // thumbs.
        serve("page_about.json", "{'_id':{'$id':'p1'},'appID':'demoapp','data':{'title':'About Us','content':'<p>Hi</p>',"
                + "'date':{'sec':1700000000,'usec':0},'images':[{'small':'s.png','large':'l.png'}],'link':'https://demo.example'}}");
        Vector<OCVItem> pages = Outcome.<Vector<OCVItem>>of(AboutParser::parse).value;
        assertEquals(1, pages.size());
        OCVItem page = pages.get(0);
        assertEquals("About Us", page.getTitle());
        assertEquals("<p>Hi</p>", page.getDescription());
        assertEquals(1700000000000L, page.getDate().getTimeInMillis());
        assertEquals(List.of("l.png"), page.getImageUrls());
        assertEquals(List.of("s.png"), page.getThumbUrls());
        assertEquals("https://demo.example", page.getUrl());

        // A page without data yields this exact message; HTML in place of JSON yields some error.
        serve("page_about.json", "{'_id':{'$id':'p1'},'appID':'demoapp'}");
        assertEquals("The about page has no data", Outcome.<Vector<OCVItem>>of(AboutParser::parse).error);
        serve("page_about.json", "<html>");
        assertNotNull(Outcome.<Vector<OCVItem>>of(AboutParser::parse).error);
    }

    @Test
    public void blogParserGivesOneItemPerEntryInOrder() throws Exception {
        // Entries become items in feed order; an entry without images still parses.
        String feed = serve("blog_news.json", "{'entries':[{'title':'Road work','content':'Main St'},"
                + "{'title':'Fair','content':'Saturday','images':[{'small':'s.png','large':'l.png'}]}],"
                + "'pagination':{'limit':25,'page':'1','numEntries':2,'totalEntries':2,'next':false}}");
        Vector<OCVItem> items = Outcome.<Vector<OCVItem>>of(o -> BlogParser.parse(o, feed)).value;
        assertEquals(2, items.size());
        assertEquals("Road work", items.get(0).getTitle());
        assertEquals("Saturday", items.get(1).getDescription());
        assertEquals(List.of("l.png"), items.get(1).getImageUrls());

        // Truncated JSON and a file that was never served both end in an error.
        String broken = serve("blog_broken.json", "{'entries':[{'title':");
        assertNotNull(Outcome.<Vector<OCVItem>>of(o -> BlogParser.parse(o, broken)).error);
        assertNotNull(Outcome.<Vector<OCVItem>>of(o -> BlogParser.parse(o, PUBLIC + "blog_none.json")).error);
    }

    @Test
    public void contactParserPutsSectionHeadersBeforeTheirContacts() throws Exception {
        // An entry without items is a contact, type 0; an entry with items is a header, type 1,
        // followed by its contacts, so two entries give three items. A missing jobTitle reads as
        // "", and contact images here are plain strings.
        String feed = serve("contact_main.json", "{'data':[{'title':'Sheriff','phone':'555-0100','email':'s@demo.example'},"
                + "{'title':'Parks','items':[{'title':'Ranger','jobTitle':'Chief','phone':'555-0101','images':['r.png']}]}]}");
        Vector<OCVItem> items = Outcome.<Vector<OCVItem>>of(o -> ContactParser.parse(null, null, o, feed)).value;
        assertEquals(3, items.size());
        assertEquals(0, items.get(0).getContactType());
        assertEquals("555-0100", items.get(0).getPhone());
        assertEquals("", items.get(0).getJobTitle());
        assertEquals(1, items.get(1).getContactType());
        assertEquals("Parks", items.get(1).getTitle());
        assertEquals("Chief", items.get(2).getJobTitle());
        assertEquals(List.of("r.png"), items.get(2).getImageUrls());

        // data must be a list; an object yields an error.
        String notAList = serve("contact_bad.json", "{'data':{'title':'Sheriff'}}");
        assertNotNull(Outcome.<Vector<OCVItem>>of(o -> ContactParser.parse(null, null, o, notAList)).error);
    }

    @Test
    public void digestParserReadsTheAppsDigestOrAUrl() throws Exception {
        // With a null URL the parser reads digest_public.json. The date is in seconds, so
        // 1700000000 becomes 1700000000000 ms; a post without type gets type 1, and one without
        // date keeps a null date.
        serve("digest_public.json", "[{'type':2,'title':'Tweet','date':1700000000,'twitID':'t1','images':[{'small':'s.png','large':'l.png'}]},"
                + "{'title':'Post'}]");
        Vector<OCVItem> posts = Outcome.<Vector<OCVItem>>of(o -> DigestParser.parse(o, null)).value;
        assertEquals(2, posts.size());
        assertEquals(2, posts.get(0).getType());
        assertEquals(1700000000000L, posts.get(0).getDate().getTimeInMillis());
        assertEquals("t1", posts.get(0).getTwitID());
        assertEquals(List.of("s.png"), posts.get(0).getThumbUrls());
        assertEquals(1, posts.get(1).getType());
        assertNull(posts.get(1).getDate());

        // An object root where a list is expected yields an error.
        String notAList = serve("digest_bad.json", "{'data':'none'}");
        assertNotNull(Outcome.<Vector<OCVItem>>of(o -> DigestParser.parse(o, notAList)).error);
    }

    @Test
    public void formParserReadsSectionsAndFields() throws Exception {
        // Numbers parse whether written as strings or numbers: active '1' gives 1, length '40'
        // gives 40, type '3' gives 3; optional is 0 when absent.
        String feed = serve("form_contact.json", "{'data':{'title':'Contact us','active':'1','alert911':1,'images':2,"
                + "'saveUserInfo':['f1'],'sections':[{'title':'You','fields':[{'fieldID':'f1','title':'Name','type':0,'length':'40','optional':1},"
                + "{'fieldID':'f2','title':'Topic','type':'3','elements':['Roads','Parks']}]}]}}");
        Form form = Outcome.<Vector<Form>>of(o -> FormParser.parse(o, feed)).value.get(0);
        assertEquals("Contact us", form.getTitle());
        assertEquals(1, form.getActive());
        assertEquals(1, form.getAlert911());
        assertEquals(2, form.getImages());
        assertEquals(List.of("f1"), form.getSaveUserInfo());
        assertEquals("You", form.getSections().get(0).getTitle());
        Field name = form.getSections().get(0).getFields().get(0);
        Field topic = form.getSections().get(0).getFields().get(1);
        assertEquals(40, name.getLength());
        assertEquals(1, name.getOptional());
        assertEquals(3, topic.getType());
        assertEquals(0, topic.getOptional());
        assertEquals(List.of("Roads", "Parks"), topic.getElements());

        // An array root and a missing file both yield an error.
        String notAnObject = serve("form_bad.json", "[{'title':'Contact us'}]");
        assertNotNull(Outcome.<Vector<Form>>of(o -> FormParser.parse(o, notAnObject)).error);
        assertNotNull(Outcome.<Vector<Form>>of(o -> FormParser.parse(o, PUBLIC + "form_none.json")).error);
    }

    @Test
    public void inmateLanguageParserKeepsTheFeedsOrder() throws Exception {
        // Pairs keep the feed's key order, and the key whose value is null is dropped, so three
        // keys give two pairs.
        String feed = serve("languages.json", "{'English':'ENG','Spanish':'SPA','Other':null}");
        Vector<Pair<String, String>> languages = Outcome.<Vector<Pair<String, String>>>of(o -> InmateLanguageParser.parse(o, feed)).value;
        assertEquals(List.of(new Pair<>("English", "ENG"), new Pair<>("Spanish", "SPA")), languages);

        // A list instead of a map yields an error.
        String notAMap = serve("languages_bad.json", "['ENG']");
        assertNotNull(Outcome.<Vector<Pair<String, String>>>of(o -> InmateLanguageParser.parse(o, notAMap)).error);
    }

    @Test
    public void socialMediaParserReadsTheSocialItems() throws Exception {
        // Items are compared with equals; the entry without message gets null there.
        String feed = serve("social.json", "{'data':{'socialItems':[{'type':'twitter','title':'X','id':'demo'},"
                + "{'type':'website','title':'Web','id':'https://demo.example','message':'Hello'}]}}");
        Vector<SocialMediaItem> items = Outcome.<Vector<SocialMediaItem>>of(o -> SocialMediaParser.parse(o, feed)).value;
        assertEquals(List.of(new SocialMediaItem("twitter", "X", "demo", null),
                new SocialMediaItem("website", "Web", "https://demo.example", "Hello")), items);

        // A feed without socialItems yields this message as the error.
        String none = serve("social_none.json", "{'data':{'title':'Social'}}");
        assertEquals("No Social Media were found, try again later",
                Outcome.<Vector<SocialMediaItem>>of(o -> SocialMediaParser.parse(o, none)).error);
    }

    @Test
    public void checklistParserFlattensGroupsBeforeTheirItems() throws Exception {
        // A group, an entry with items, becomes a type 0 header followed by its items as type 1,
        // then the next entry follows, so two entries give four items; each item keeps its
        // defaultCheck.
        String feed = serve("checklist.json", "{'_id':{'$id':'c'},'data':[{'title':'Water','items':[{'title':'1 gal','defaultCheck':false},"
                + "{'title':'Filter','defaultCheck':true}]},{'title':'Flashlight','defaultCheck':true}]}");
        Vector<ChecklistItem> items = Outcome.<Vector<ChecklistItem>>of(o -> OCVChecklistParser.Companion.parse(o, feed)).value;
        assertEquals(4, items.size());
        assertEquals("Water", items.get(0).getTitle());
        assertEquals(0, items.get(0).getType());
        assertEquals("1 gal", items.get(1).getTitle());
        assertFalse(items.get(1).isChecked());
        assertTrue(items.get(2).isChecked() && items.get(2).getType() == 1);
        assertTrue(items.get(3).isChecked() && "Flashlight".equals(items.get(3).getTitle()));

        // Broken JSON keeps what came before the break; a missing feed gives null.
        String broken = serve("checklist_broken.json", "{'data':[{'title':'Radio','defaultCheck':true},{'title':");
        assertEquals(1, Outcome.<Vector<ChecklistItem>>of(o -> OCVChecklistParser.Companion.parse(o, broken)).value.size());
        Outcome<Vector<ChecklistItem>> missing = Outcome.of(o -> OCVChecklistParser.Companion.parse(o, PUBLIC + "checklist_none.json"));
        assertTrue(missing.done && missing.value == null);
    }

    @Test
    public void surveyQuizParserReadsOneQuiz() throws Exception {
        // String values are converted: 'true' gives true, '5' gives 5, correctIndex ['0'] gives
        // [0], and 'multichoice' gives the MULTICHOICE type. firstQuestionKey feeds
        // getFirstQuestion, questions are looked up by key, and an answer with only a title still
        // counts.
        String feed = serve("quiz.json", "{'_id':{},'appID':'demoapp','data':{'startText':'Ready?','firstQuestionKey':'q1',"
                + "'randomizeQuestions':'true','randomQuestionCount':'5','completionText':'Done','questions':{'q1':{'question':'2+2?',"
                + "'type':'multichoice','answers':[{'answerTitle':'4','answerPopup':'Right','resultQuestion':''},{'answerTitle':'5'}],"
                + "'correctIndex':['0'],'isRequired':'true','defaultResultQuestion':''}}}}");
        Vector<SurveyQuiz> quizzes = Outcome.<Vector<SurveyQuiz>>of(o -> SurveyQuizParser.Companion.parse(o, feed)).value;
        assertEquals(1, quizzes.size());
        SurveyQuiz quiz = quizzes.get(0);
        assertEquals("Ready?", quiz.getStartText());
        assertEquals("q1", quiz.getFirstQuestion());
        assertTrue(quiz.getRandomizeQuestions());
        assertEquals(5, quiz.getRandomQuestionCount());
        assertEquals("Done", quiz.getCompletionText());
        SurveyQuiz.Question question = quiz.getQuestions().get("q1");
        assertEquals("2+2?", question.getText());
        assertEquals(SurveyQuiz.QuestionType.MULTICHOICE, question.getType());
        assertEquals(2, question.getAnswers().size());
        assertEquals("Right", question.getAnswers().get(0).getAnswerPopup());
        assertEquals(List.of(0), question.getCorrectIndex());

        // Not an object, or broken: no quiz, which the screen reports.
        String list = serve("quiz_list.json", "[{'startText':'Ready?'}]");
        assertEquals(0, Outcome.<Vector<SurveyQuiz>>of(o -> SurveyQuizParser.Companion.parse(o, list)).value.size());
        String broken = serve("quiz_broken.json", "{'data':{'startText':");
        assertEquals(0, Outcome.<Vector<SurveyQuiz>>of(o -> SurveyQuizParser.Companion.parse(o, broken)).value.size());
    }

    @Test
    public void offenderWatchParserPutsTheCountyFirst() throws Exception {
        // The county becomes the first pin, followed by the flat list in order, so one offender
        // gives two pins; each title becomes the pin's name.
        String feed = serve("offenders.json", "{'_id':{},'appID':'demoapp','data':{'county':{'title':'Demo County','latitude':40.1,'longitude':-75.1},"
                + "'flat':[{'title':'DOE, JOHN','address':'1 Main St','content':'<p>x</p>','subtitle':'Level 2','images':['u.png'],"
                + "'latitude':40.2,'longitude':-75.2}]}}");
        Vector<OffenderWatchPin> pins = Outcome.<Vector<OffenderWatchPin>>of(o -> OffenderWatchParser.Companion.parse(o, feed)).value;
        assertEquals(2, pins.size());
        assertEquals("Demo County", pins.get(0).getName());
        assertEquals(40.1, pins.get(0).getLatitude(), 1e-9);
        assertEquals("DOE, JOHN", pins.get(1).getName());
        assertEquals("1 Main St", pins.get(1).getAddress());
        assertEquals(List.of("u.png"), pins.get(1).getImages());
        assertEquals(-75.2, pins.get(1).getLongitude(), 1e-9);

        // A missing feed finishes with a null value rather than an error.
        Outcome<Vector<OffenderWatchPin>> missing = Outcome.of(o -> OffenderWatchParser.Companion.parse(o, PUBLIC + "offenders_none.json"));
        assertTrue(missing.done && missing.value == null);
    }

    @Test
    public void manifestFeedParsesTheApiAnswer() throws Exception {
        // The manifest sits under Results.manifest; the quotes are swapped after PUBLIC is joined
        // in, and fields absent from the answer take defaults, so the column amount reads "3" and
        // the list indicator is on.
        String answer = ("{'Results':{'query':{'appID':'demoapp','platform':'android'},'error':null,'manifest':{'title':'Demo',"
                + "'primaryHex':'#1565C0','backgroundHex':'#FFFFFF','layout':['section1'],'languages':['English'],"
                + "'build':{'one':['news']},'features':{'news':{'title':'News','type':'0','url':'" + PUBLIC + "blog_news.json','subtypes':[]}}}}}")
                .replace('\'', '"');
        MainManifestFeed manifest = MainManifestFeedKt.getManifestFeed(answer).getResults().getManifest();
        assertEquals("Demo", manifest.getTitle());
        assertEquals("#1565C0", manifest.getPrimaryHex());
        assertEquals(List.of("section1"), manifest.getLayout());
        assertEquals(List.of("news"), manifest.getBuild().getOne());
        assertEquals("News", manifest.getFeatures().get("news").getTitle());
        assertEquals("0", manifest.getFeatures().get("news").getType());
        assertEquals("3", manifest.getMenuColumnAmount());
        assertTrue(manifest.getListMenuShowIndicator());

        // The server's refusal has no manifest; a manifest without features does not fit; not JSON at all.
        assertThrows(JsonDataException.class, () -> MainManifestFeedKt.getManifestFeed(
                "{\"Results\":{\"query\":{},\"manifest\":null,\"error\":\"Forbidden\"}}"));
        assertThrows(JsonDataException.class, () -> MainManifestFeedKt.getManifestFeed(
                "{\"Results\":{\"query\":{},\"manifest\":{\"backgroundHex\":\"#FFFFFF\"}}}"));
        assertThrows(JsonEncodingException.class, () -> MainManifestFeedKt.getManifestFeed("<html>Forbidden</html>"));
    }
}
