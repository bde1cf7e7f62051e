/*
 * Colours recipe labels in the workspace tree according to a git status snapshot. The status is
 * held per instance and replaced by setStatus, so the shared INSTANCE colours labels with
 * whichever status was set last. Each check builds a regex from the label's path, tests it against
 * the status lists in a fixed order and stops at the first list that has a full match. The chosen
 * colour is then written into the label's HTML through DECORATE_HTML_FORMAT. Untracked recipe
 * folders get one colour, other changes beneath the folder get another, and no match leaves the
 * default black.
 */
package fr.torsator.ipag.sphere.client.ui.workspace.tree;

import fr.torsator.ipag.sphere.jpa.util.GitStatus;

import java.awt.Color;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import javax.swing.JLabel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GitStatusRecipeDecoratorVisitor extends DecoratorVisitor<RecipeMutableTreeNode>
{
  private static final Logger LOG = LoggerFactory.getLogger(GitStatusRecipeDecoratorVisitor.class);
  private static final Color DEFAULT_FONT_COLOR = Color.black;

  /**
   * Used whenever RendererConstants.colorName gives no name for a colour, here and for the chosen
   * status colour.
   */
  private static final String DEFAULT_FONT_COLOR_NAME = RendererConstants.colorName(DEFAULT_FONT_COLOR).orElse("black");

  private GitStatus status;

  public static final GitStatusRecipeDecoratorVisitor INSTANCE = new GitStatusRecipeDecoratorVisitor();

  /**
   * Starts from GitStatus.EMPTY so that decorate has a status to read before setStatus is ever
   * called.
   */
  GitStatusRecipeDecoratorVisitor() {
    this(GitStatus.EMPTY);
  }

  GitStatusRecipeDecoratorVisitor(GitStatus status) {
    super(RecipeMutableTreeNode.class);
    this.status = status;
  }

  /**
   * Every node is accepted, so the colouring is decided only by the status lists in doDecorate.
   */
  boolean shouldDecorate(EntityMutableTreeNode filterable)
  {
    return true;
  }

  @Override
  public void decorate(EntityTreeCellRenderer component)
  {
    doDecorate(component, this.status);
  }

  /**
   * The label's component name is the base path. The first pattern matches only the exact entry
   * name/ExecutableRecipe.xml and is tested against untracked files alone. Otherwise the second
   * pattern matches name/ followed by at least one character and is tried on untracked, added,
   * changed, conflicting, missing, modified and removed in turn; each of these gives the changed
   * colour and the same hint. MULTILINE has no effect because matches() tests the whole string.
   * With no hit the hint stays null, which clears any earlier tooltip.
   */
  static void doDecorate(JLabel component, GitStatus status) {
    Color color = DEFAULT_FONT_COLOR;
    String hint = null;
    // check the recipe folder
    String onlyRecipeFolderPattern = Pattern.quote(component.getName() + "/ExecutableRecipe.xml");
    Pattern onlyRecipeFolderRegex = Pattern.compile(onlyRecipeFolderPattern, Pattern.MULTILINE);
    if (contains(status.getUntracked(), onlyRecipeFolderRegex))
    {
      color = RendererConstants.GIT_STATUS_UNTRACKED_COLOR;
      hint = "need commit: untracked on git";
    }
    else
    {
      String includingSubElementsPattern = Pattern.quote(String.valueOf(component.getName())) + "\\/(.+)";
      Pattern includingSubElementsRegex = Pattern.compile(includingSubElementsPattern, Pattern.MULTILINE);
      if (contains(status.getUntracked(), includingSubElementsRegex))
      {
        color = RendererConstants.GIT_STATUS_CHANGED_COLOR;
        hint = "need commit: modified on git";
      }
      else if (contains(status.getAdded(), includingSubElementsRegex))
      {
        color = RendererConstants.GIT_STATUS_CHANGED_COLOR;
        hint = "need commit: modified on git";
      }
      else if (contains(status.getChanged(), includingSubElementsRegex))
      {
        color = RendererConstants.GIT_STATUS_CHANGED_COLOR;
        hint = "need commit: modified on git";
      }
      else if (contains(status.getConflicting(), includingSubElementsRegex))
      {
        color = RendererConstants.GIT_STATUS_CHANGED_COLOR;
        hint = "need commit: modified on git";
      }
      else if (contains(status.getMissing(), includingSubElementsRegex))
      {
        color = RendererConstants.GIT_STATUS_CHANGED_COLOR;
        hint = "need commit: modified on git";
      }
      else if (contains(status.getModified(), includingSubElementsRegex))
      {
        color = RendererConstants.GIT_STATUS_CHANGED_COLOR;
        hint = "need commit: modified on git";
      }
      else if (contains(status.getRemoved(), includingSubElementsRegex))
      {
        color = RendererConstants.GIT_STATUS_CHANGED_COLOR;
        hint = "need commit: modified on git";
      }
    }

    String text = component.getText();
    component.setToolTipText(hint);
    component.setText(DECORATE_HTML_FORMAT.updateFont(text, RendererConstants.colorName(color).orElse(DEFAULT_FONT_COLOR_NAME)));
  }

  /**
   * If the HTML content cannot be extracted, the raw text serves both as the path and as the HTML
   * to recolour.
   */
  public String decorate(String text)
  {
    String content = text;
    try
    {
      content = DECORATE_HTML_FORMAT.getContent(text);
    } catch (Exception e) {
      // keep the whole text as content
    }
    return decorate(content, text);
  }

  /**
   * Unlike doDecorate, the path itself, rather than a fixed file below it, is tested against the
   * untracked entries, a conflicting entry gets its own colour, and no hint is produced. Example:
   * path "r1" with untracked ["r1"] gives the untracked colour, while untracked ["r1/a.xml"] gives
   * the changed colour.
   */
  private String decorate(String path, String htmlText)
  {
    // Backslashes become slashes, e.g. "a\b" gives patterns matching exactly "a/b" and "a/b/" followed
    // by anything; the latter matches "a/b/c.xml".
    String unixPath = path.replace('\\', '/');
    Color color = DEFAULT_FONT_COLOR;
    // check the recipe folder
    String onlyRecipeFolderPattern = "^" + Pattern.quote(unixPath) + "$";
    Pattern onlyRecipeFolderRegex = Pattern.compile(onlyRecipeFolderPattern);
    String hint = null;
    if (contains(status.getUntracked(), onlyRecipeFolderRegex))
    {
      color = RendererConstants.GIT_STATUS_UNTRACKED_COLOR;
    }
    else
    {
      String includingSubElementsPattern = "^" + Pattern.quote(unixPath) + "\\/(.+)$";
      Pattern includingSubElementsRegex = Pattern.compile(includingSubElementsPattern);
      if (contains(status.getUntracked(), includingSubElementsRegex))
      {
        color = RendererConstants.GIT_STATUS_CHANGED_COLOR;
      }
      else if (contains(status.getAdded(), includingSubElementsRegex))
      {
        color = RendererConstants.GIT_STATUS_CHANGED_COLOR;
      }
      else if (contains(status.getChanged(), includingSubElementsRegex))
      {
        color = RendererConstants.GIT_STATUS_CHANGED_COLOR;
      }
      else if (contains(status.getConflicting(), includingSubElementsRegex))
      {
        color = RendererConstants.GIT_STATUS_CONFLICTING_COLOR;
      }
      else if (contains(status.getMissing(), includingSubElementsRegex))
      {
        color = RendererConstants.GIT_STATUS_CHANGED_COLOR;
      }
      else if (contains(status.getModified(), includingSubElementsRegex))
      {
        color = RendererConstants.GIT_STATUS_CHANGED_COLOR;
      }
      else if (contains(status.getRemoved(), includingSubElementsRegex))
      {
        color = RendererConstants.GIT_STATUS_CHANGED_COLOR;
      }
    }

    return DECORATE_HTML_FORMAT.updateFont(htmlText, RendererConstants.colorName(color).orElse(DEFAULT_FONT_COLOR_NAME));
  }

  /**
   * Needs a match of the full string; the loop stops at the first hit, and an empty collection
   * gives false.
   */
  private static boolean contains(Collection<String> elements, Pattern regex) {
    boolean contains = false;
    for (String element : elements) {
      if (regex.matcher(element).matches()) {
        contains = true;
        break;
      }
    }
    return contains;
  }

  private Set<String> getElements(Collection<String> elements, String path) {
    Set<String> contained = new HashSet<>();
    for (String element : elements) {
      if (element.contains(path)) {
        contained.add(element);
        break;
      }
    }
    return contained;
  }

  public String toString() {
    return "git status recipe decorator";
  }

  /**
   * Only decorate calls made after this use the new status.
   */
  public void setStatus(GitStatus status)
  {
    this.status = status;
  }
}
