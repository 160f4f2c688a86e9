/*
 * Sends one email with a text body and one file attachment through Gmail's SMTP server on a
 * background AsyncTask. Callers set the credentials, recipient, subject, body and attachment path
 * through the setters and then call send(). The fields are read only when the task runs, so every
 * setter call must come before send(). The result goes to the static send button on
 * SamplerActivity: progress 100 on success, or -1 on failure, with the button made clickable
 * again.
 */
package moa.randomsamplegenerator.Business.email;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import moa.randomsamplegenerator.SamplerActivity;

public class BackgroundMail {

    //region Fields
    Context context;
    /**
     * None of these are checked before sending. A null or malformed value ends up as a caught
     * exception and a failed send, not a crash.
     */
    String gmailUserName, gmailPassword, mailTo, formSubject, formBody, attachmentPath;
    /**
     * When false, no progress dialog is shown, and onPostExecute skips the dismiss because the
     * dialog stays null.
     */
    boolean processVisibility;
    //endregion

    public BackgroundMail(Context context) {
        this.context = context;
    }

    public void setGmailUserName(String gmailUserName) {
        this.gmailUserName = gmailUserName;
    }

    public void setGmailPassword(String gmailPassword) {
        this.gmailPassword = gmailPassword;
    }

    public void setMailTo(String mailTo) {
        this.mailTo = mailTo;
    }

    public void setFormSubject(String formSubject) {
        this.formSubject = formSubject;
    }

    public void setFormBody(String formBody) {
        this.formBody = formBody;
    }

    public void setAttachmentPath(String attachmentPath) {
        this.attachmentPath = attachmentPath;
    }

    public void setProcessVisibility(boolean processVisibility) {
        this.processVisibility = processVisibility;
    }

    /**
     * Each call starts a new task. onPreExecute and onPostExecute run on the UI thread, and only
     * doInBackground touches the network.
     */
    public void send() {
        new AsyncTask<Void, Void, Boolean>() {
            ProgressDialog dialog;

            @Override
            protected void onPreExecute() {
                if (processVisibility) {
                    // The dialog is indeterminate, and a null title means only the message is
                    // shown.
                    dialog = ProgressDialog.show(context, null, "Sending mail", true);
                }
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                Properties props = new Properties();
                props.put("mail.smtp.host", "smtp.gmail.com");
                props.put("mail.smtp.port", "465");
                props.put("mail.smtp.ssl.enable", "true");
                props.put("mail.smtp.auth", "true");
                // System properties are copied in last, so any mail.smtp value set there overrides
                // the Gmail defaults above. The tests rely on this to redirect mail to a local
                // server without SSL.
                props.putAll(System.getProperties());
                try {
                    MimeMessage message = new MimeMessage(Session.getInstance(props));
                    message.setFrom(new InternetAddress(gmailUserName));
                    message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(mailTo));
                    message.setSubject(formSubject);
                    MimeBodyPart body = new MimeBodyPart();
                    body.setText(formBody);
                    MimeBodyPart attachment = new MimeBodyPart();
                    attachment.attachFile(attachmentPath);
                    // The body is part 0 and the attachment is part 1; the tests read the CSV from
                    // index 1.
                    message.setContent(new MimeMultipart(body, attachment));
                    // Logs in with the stored user name and password. Any failure here or above (a
                    // bad address, a missing file, a refused connection) is caught below and
                    // reported as false.
                    Transport.send(message, gmailUserName, gmailPassword);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean sent) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (sent) {
                    SamplerActivity.btnSendMail.setProgress(100);
                } else {
                    // Only the failure path re-enables clicking, so the user can retry. After a
                    // success, the button's clickable state is left as the caller set it.
                    SamplerActivity.btnSendMail.setProgress(-1);
                    SamplerActivity.btnSendMail.setClickable(true);
                }
            }
        }.execute();
    }
}
