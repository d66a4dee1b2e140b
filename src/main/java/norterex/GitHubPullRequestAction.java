/*
 * Sends GitHub REST calls for two pull-request actions. It takes the owner and repository from the
 * configured remote's URL and builds the pulls endpoint under the API base. It then either posts a
 * new pull request or writes each open one to the progress output. send adds the JSON headers,
 * turns any non-2xx status into a RepositoryException and parses the body. performAction wraps
 * every other failure the same way.
 */
package norterex;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Pull requests at the hosting provider the settings name (GitHub, by its REST API): "Create Pull Request" opens one
 * from the branch to the remote's HEAD branch, "Initialize" lists the open ones. The hosted repository is the
 * owner/name that ends the remote's URL.
 */
public final class GitHubPullRequestAction extends PullRequestAction {
    /**
     * The API base has no trailing slash, so the paths appended below start with a single slash.
     */
    private final String api;

    public GitHubPullRequestAction(ClientConfig config, ErrorHandler errorHandler) {
        super(config, errorHandler);
        // github.com has its API at api.github.com; another URL (an enterprise server, a stand-in) is the API.
        api = config.url().replaceFirst("^https://github\\.com/?$", "https://api.github.com").replaceFirst("/$", "");
    }

    @Override
    protected void performAction(ClientEnvironment env, PersonInfo identity, ReviewRequest request, ReviewSettings settings,
                                 TaskProgress progress, CommandMonitor commandMonitor, ErrorHandler context) {
        final Repository repo = env.getGitRepository().getRepository();
        final String remote = settings.remote();
        final Matcher hosted = Pattern.compile("([^/:]+)/([^/:]+?)(\\.git)?/*$")
            .matcher(Objects.toString(repo.getConfig().getString("remote", remote, "url"), ""));
        if (!hosted.find()) {
            throw new RepositoryException("The remote '" + remote + "' names no hosted repository.");
        }
        final HttpRequest.Builder pulls = HttpRequest.newBuilder(URI.create(api + "/repos/" + hosted.group(1) + "/" + hosted.group(2) + "/pulls"));
        try {
            if (request.action().equals(PullRequestActionNames.getCreatePullRequestName())) {
                final Ref head = repo.exactRef("refs/remotes/" + remote + "/HEAD");
                final JSONObject pull = new JSONObject();
                // The title is the requested commit's short message.
                pull.put("title", repo.parseCommit(request.commit().objectId()).getShortMessage());
                pull.put("head", request.branch().getBranchName());
                // If origin/HEAD points at refs/remotes/origin/main, the short name origin/main
                // loses the remote and its slash, leaving main. Without that symbolic ref,
                // init.defaultBranch or else master is the base.
                pull.put("base", head != null && head.isSymbolic() ? Repository.shortenRefName(head.getTarget().getName()).substring(remote.length() + 1)
                    : Objects.requireNonNullElse(repo.getConfig().getString("init", null, "defaultBranch"), "master"));
                pull.put("body", "Opened by " + identity.getLabel());
                final JSONObject made = (JSONObject) send(pulls.POST(HttpRequest.BodyPublishers.ofString(pull.toJSONString())));
                progress.info("Created pull request #" + made.get("number") + ": " + made.get("html_url"));
            }
            else if (request.action().equals(PullRequestActionNames.getInitializeName())) {
                for (Object item : (JSONArray) send(pulls.GET())) {
                    final JSONObject pull = (JSONObject) item;
                    progress.info("#" + pull.get("number") + " " + pull.get("title") + " (" + ((JSONObject) pull.get("head")).get("ref")
                                  + " → " + ((JSONObject) pull.get("base")).get("ref") + ")");
                }
            }
            else {
                throw new RepositoryException(request.action() + " is not offered for " + api + ".");
            }
        }
        catch (RepositoryException e) {
            throw e;
        }
        catch (Exception e) {
            throw new RepositoryException(e);
        }
    }

    private static Object send(HttpRequest.Builder request) throws Exception {
        final HttpResponse<String> answer = HttpClientProvider.DEFAULT.getClient().send(request.header("Accept",
            "application/vnd.github+json").header("Content-Type", "application/json").build(), HttpResponse.BodyHandlers.ofString());
        // Integer division keeps only 200 to 299 as success; a 422, for example, gives 4 and
        // throws with the response body.
        if (answer.statusCode() / 100 != 2) {
            throw new RepositoryException("The hosting provider answered " + answer.statusCode() + ": " + answer.body());
        }
        // Returns a JSONObject or a JSONArray depending on the body; each caller casts to the
        // shape its request returns.
        return new JSONParser().parse(answer.body());
    }
}
