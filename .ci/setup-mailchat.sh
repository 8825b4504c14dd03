#!/bin/bash
# Mail and chat servers for TalbeTor's IMAP and XMPP shells, all on 127.0.0.1 (idempotent, as
# root). Matches the imap.*, mail.smtp.* and xmpp.* settings in src/main/resources/talbetor.properties:
#  - dovecot: IMAPS on 993 (self-signed certificate for "localhost"), virtual mailboxes from
#    /etc/dovecot/talbetor.passwd, delivery over LMTP;
#  - postfix: SMTP on 25 without authentication, delivering the domains localhost and
#    mail.example to dovecot;
#  - ejabberd: XMPP domain "localhost" on 5222 without TLS (Smack 3.2.1 logs in with PLAIN), in-band
#    registration allowed from the logged-in xmpp.admin account (beacons, sudo.newXmppAccount).
set -euo pipefail

# Daemons get no standard streams of this script, so a caller reading its output is not held open.
LOG=/var/log/talbetor-mailchat.log
daemon() {
    "$@" </dev/null >>"$LOG" 2>&1 || { tail -20 "$LOG" >&2; return 1; }
}

MAIL_USERS="talbetor@localhost:talbetor"
for u in user1 user2 user3 user4 user5 user6 user1b; do
    MAIL_USERS="$MAIL_USERS $u@localhost:secret $u@mail.example:secret"
done
XMPP_USERS="talbetor:talbetor admin:talbetor"
for u in user1 user2 user3 user4 user5 user6 user1b; do
    XMPP_USERS="$XMPP_USERS $u:secret"
done

if ! command -v dovecot >/dev/null || ! command -v postfix >/dev/null || ! command -v ejabberdctl >/dev/null \
        || [ ! -x /usr/lib/dovecot/lmtp ]; then
    apt-get update -q
    echo "postfix postfix/main_mailer_type select Local only" | debconf-set-selections
    echo "postfix postfix/mailname string localhost" | debconf-set-selections
    DEBIAN_FRONTEND=noninteractive apt-get install -y -q dovecot-imapd dovecot-lmtpd postfix ejabberd
fi

# ---- dovecot (IMAPS + LMTP) ----
id vmail >/dev/null 2>&1 || useradd --system --home-dir /var/vmail --shell /usr/sbin/nologin vmail
install -d -o vmail -g vmail -m 0750 /var/vmail
if [ ! -s /etc/dovecot/private/talbetor-key.pem ]; then
    openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=localhost \
        -keyout /etc/dovecot/private/talbetor-key.pem -out /etc/dovecot/private/talbetor-cert.pem 2>/dev/null
    chmod 0600 /etc/dovecot/private/talbetor-key.pem
fi
: > /etc/dovecot/talbetor.passwd.new
for entry in $MAIL_USERS; do
    echo "${entry%%:*}:{PLAIN}${entry#*:}::::::" >> /etc/dovecot/talbetor.passwd.new
done
mv /etc/dovecot/talbetor.passwd.new /etc/dovecot/talbetor.passwd
chown root:dovecot /etc/dovecot/talbetor.passwd
chmod 0640 /etc/dovecot/talbetor.passwd
cat > /etc/dovecot/talbetor.conf <<'EOF'
# Stand-alone dovecot configuration for TalbeTor (written by .ci/setup-mailchat.sh).
protocols = imap lmtp
listen = 127.0.0.1
base_dir = /run/dovecot/
log_path = /var/log/dovecot.log
ssl = required
ssl_cert = </etc/dovecot/private/talbetor-cert.pem
ssl_key = </etc/dovecot/private/talbetor-key.pem
auth_mechanisms = plain login
first_valid_uid = 100
mail_location = maildir:/var/vmail/%d/%n/Maildir
postmaster_address = postmaster@localhost
passdb {
  driver = passwd-file
  args = scheme=PLAIN username_format=%u /etc/dovecot/talbetor.passwd
}
userdb {
  driver = static
  args = uid=vmail gid=vmail home=/var/vmail/%d/%n
}
namespace inbox {
  inbox = yes
}
service imap-login {
  inet_listener imap {
    port = 0
  }
  inet_listener imaps {
    port = 993
    ssl = yes
  }
}
service lmtp {
  unix_listener /var/spool/postfix/private/dovecot-lmtp {
    mode = 0600
    user = postfix
    group = postfix
  }
}
EOF
pid=$(cat /run/dovecot/master.pid 2>/dev/null || true)
if [ -n "$pid" ] && kill -0 "$pid" 2>/dev/null && grep -q talbetor.conf "/proc/$pid/cmdline"; then
    doveadm -c /etc/dovecot/talbetor.conf reload
else
    if [ -n "$pid" ] && kill -0 "$pid" 2>/dev/null; then
        # a dovecot on Debian's own configuration (started by its package)
        doveadm stop || true
        for i in $(seq 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.2; done
    fi
    daemon dovecot -c /etc/dovecot/talbetor.conf
fi

# ---- postfix (SMTP for the replies) ----
echo localhost > /etc/mailname
before=$(postconf -n)
postconf -e "inet_interfaces = 127.0.0.1" "inet_protocols = ipv4" \
    'mydestination = $myhostname, localhost.localdomain' \
    "virtual_mailbox_domains = localhost, mail.example" \
    "virtual_transport = lmtp:unix:private/dovecot-lmtp" \
    "smtpd_reject_unlisted_recipient = no" "smtputf8_enable = no" "maillog_file = /var/log/postfix.log"
[ -f /etc/aliases.db ] || newaliases
if postfix status >/dev/null 2>&1 && [ "$before" != "$(postconf -n)" ]; then
    # inet_interfaces takes a restart, not a reload
    postfix stop >/dev/null 2>&1 || true
    for i in $(seq 50); do postfix status >/dev/null 2>&1 || break; sleep 0.2; done
fi
postfix status >/dev/null 2>&1 || daemon postfix start

# ---- ejabberd (XMPP) ----
cat > /etc/ejabberd/ejabberd.yml.new <<'EOF'
# ejabberd configuration for TalbeTor (written by .ci/setup-mailchat.sh).
loglevel: info
log_rotate_count: 0
hosts:
  - localhost
listen:
  -
    port: 5222
    ip: "127.0.0.1"
    module: ejabberd_c2s
    max_stanza_size: 262144
    access: c2s
# Smack 3.2.1 knows no SCRAM: PLAIN over a plain connection, passwords kept as given.
auth_method: internal
auth_password_format: plain
disable_sasl_mechanisms:
  - "digest-md5"
  - "X-OAUTH2"
registration_timeout: infinity
acl:
  admin:
    user:
      - "admin@localhost"
  local:
    user_regexp: ""
access_rules:
  c2s:
    allow: all
  register:
    allow: all
  register_from:
    allow: admin
shaper_rules:
  max_user_sessions: 10
modules:
  mod_admin_extra: {}
  mod_disco: {}
  mod_offline: {}
  mod_ping: {}
  mod_roster: {}
  mod_register:
    access: register
    access_from: register_from
    ip_access: all
  mod_vcard:
    search: false
EOF
if cmp -s /etc/ejabberd/ejabberd.yml.new /etc/ejabberd/ejabberd.yml; then
    rm /etc/ejabberd/ejabberd.yml.new
else
    mv /etc/ejabberd/ejabberd.yml.new /etc/ejabberd/ejabberd.yml
    if ejabberdctl status >/dev/null 2>&1; then
        ejabberdctl stop >/dev/null
        ejabberdctl stopped
    fi
fi
if ! ejabberdctl status >/dev/null 2>&1; then
    daemon ejabberdctl start
    ejabberdctl started
fi
for entry in $XMPP_USERS; do
    user=${entry%%:*}
    if ejabberdctl check_account "$user" localhost >/dev/null 2>&1; then
        ejabberdctl change_password "$user" localhost "${entry#*:}"
    else
        ejabberdctl register "$user" localhost "${entry#*:}"
    fi
done
echo "mail and chat servers ready"
