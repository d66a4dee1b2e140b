package norterex;

import java.io.IOException;
import java.util.Date;

import org.eclipse.jgit.lib.PersonIdent;
import org.jetbrains.annotations.NotNull;

/** An author or committer: name, email and time. */
public record PersonInfo(@NotNull PersonIdent ident) {
    /** Declares IOException for callers that build the identity from configuration files. */
    @NotNull
    public static PersonInfo of(@NotNull PersonIdent ident) throws IOException {
        return new PersonInfo(ident);
    }

    public String getName() {
        return ident.getName();
    }

    public String getEmail() {
        return ident.getEmailAddress();
    }

    /** "Name <email>", as git shows a person. */
    @NotNull
    public String getLabel() {
        return getName() + " <" + getEmail() + ">";
    }

    @NotNull
    public Date getDate() {
        return Date.from(ident.getWhenAsInstant());
    }

    @NotNull
    public PersonIdent toPersonIdent() {
        return ident;
    }
}
