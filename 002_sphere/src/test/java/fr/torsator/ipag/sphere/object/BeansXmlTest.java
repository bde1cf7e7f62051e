/*
 * Round-trips the request and answer beans through JAXB. read builds a fresh context for the given
 * class and unmarshals a string, and write marshals a bean with a context built from its runtime
 * class. Each test checks how attributes, repeated elements and maps in the XML land in the bean
 * getters.
 */
package fr.torsator.ipag.sphere.object;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Map;

import javax.xml.bind.JAXBContext;

import org.junit.jupiter.api.Test;

/**
 * The beans the client posts to and reads from the server, through JAXB as the workers do.
 */
class BeansXmlTest {

    @SuppressWarnings("unchecked")
    private static <T> T read(Class<T> type, String xml) throws Exception {
        // The cast is unchecked because unmarshal returns Object. It holds only when the root
        // element maps to the given class; otherwise a ClassCastException appears at the caller's
        // assignment.
        return (T) JAXBContext.newInstance(type).createUnmarshaller().unmarshal(new StringReader(xml));
    }

    private static String write(Object bean) throws Exception {
        StringWriter writer = new StringWriter();
        // Building the context from bean.getClass() binds the bean's runtime class, so the caller
        // does not pass a type.
        JAXBContext.newInstance(bean.getClass()).createMarshaller().marshal(bean, writer);
        return writer.toString();
    }

    @Test
    void comboBoxQueryAndAnswer() throws Exception {
        ComboBoxBean query = new ComboBoxBean();
        query.setType("data_instrument");
        query.setPopulate(true);
        query.setParamsMap(Map.of("workspace", "12"));
        // The query goes through write and then read, and its type and params map must come back
        // equal.
        ComboBoxBean sent = read(ComboBoxBean.class, write(query));
        assertEquals("data_instrument", sent.getType());
        assertEquals(Map.of("workspace", "12"), sent.getParamsMap());

        ComboBoxBean answer = read(ComboBoxBean.class,
                "<combobox populate=\"true\"><item id=\"3\" label=\"IRDIS\" icon=\"i\"/></combobox>");
        assertTrue(answer.getPopulate());
        assertEquals(3L, answer.getItems().get(0).getId());
        assertEquals("IRDIS", answer.getItems().get(0).getLabel());
    }

    @Test
    void accessRightsAnswer() throws Exception {
        AccessRightsBean rights = read(AccessRightsBean.class, "<access_rights><group id=\"user\"><entity role=\"r\"/></group>"
                + "<resource id=\"data\"><grant group=\"user\"><right>select</right><right>all</right></grant></resource></access_rights>");
        assertEquals("r", rights.getGroups().get(0).getEntities().get(0).getRole());
        AccessRightsBean.ResourceGrant grant = rights.getResources().get(0).getGrants().get(0);
        // The grant names a group but has no role attribute, so getRole is null. The two right
        // elements keep their order, so index 1 holds all.
        assertNull(grant.getRole());
        assertEquals("user", grant.getGroup());
        assertEquals("all", grant.getRights().get(1).getValue());
    }

    @Test
    void associationRulesKeepTheIncludesAndIdsElements() throws Exception {
        AssociationRulesBean rules = read(AssociationRulesBean.class, "<association_rules><recipe><frame_type><includes>a</includes><includes>b</includes>"
                + "<attribute><ids>x</ids><ids>y</ids></attribute></frame_type></recipe></association_rules>");
        AssociationRulesBean.RecipeFrameType frameType = rules.getRecipes().get(0).getFrameTypes().get(0);
        // Repeated includes and ids elements are joined with commas into one string, so a and b
        // give a,b, and x and y give x,y.
        assertEquals("a,b", frameType.getInclude());
        assertEquals("x,y", frameType.getAttributes().get(0).getId());
        // written with both the attribute and the elements, it reads back the same
        assertEquals("a,b", read(AssociationRulesBean.class, write(rules)).getRecipes().get(0).getFrameTypes().get(0).getInclude());
    }

    @Test
    void recipesAndStatusAnswers() throws Exception {
        RecipesBean recipes = new RecipesBean();
        RecipesBean.Recipe recipe = new RecipesBean.Recipe();
        recipe.setName("sky");
        recipe.setPipeline("irdis-1.0");
        recipes.getRecipes().add(recipe);
        recipes.setRecipesNb(1);
        // recipesNb is set by hand to match the single added recipe, and it must survive the round
        // trip as its own value.
        RecipesBean back = read(RecipesBean.class, write(recipes));
        assertEquals(1, back.getRecipesNb());
        assertEquals("irdis-1.0", back.getRecipes().get(0).getPipeline());

        assertNull(read(MessageStatusBean.class, "<message_status/>").getMessage());
        // The fullAuthor entries, written as key and value pairs, become a map. max="-1" is kept
        // as -1. With no options element, getOptions is null.
        RecipeBean detail = read(RecipeBean.class, "<recipe name=\"sky\"><fullAuthor><entry><key>email</key><value>a@b.fr</value></entry></fullAuthor>"
                + "<inputFrame tag=\"RAW\" min=\"1\" max=\"-1\"/></recipe>");
        assertEquals("a@b.fr", detail.getFullAuthor().get("email"));
        assertEquals(-1, detail.getInputFrames().get(0).getMax());
        assertNull(detail.getOptions());
    }
}
