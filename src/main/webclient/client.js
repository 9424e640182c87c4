// The web client: log in with a ticket, list the services and web apps, browse the data sources,
// show the public collection.

function $(id) { return document.getElementById(id); }

function getJson(path) {
  return fetch(path, { credentials: 'same-origin', cache: 'no-store' }).then(function (r) {
    if (!r.ok) throw Object.assign(new Error(path + ': ' + r.status), { status: r.status });
    return r.json();
  });
}

// hex SHA-256 of the text's UTF-8 bytes (FIPS 180-4); crypto.subtle is missing on plain http
function sha256(text) {
  var bytes = new TextEncoder().encode(text), len = bytes.length, words = [], h = [], k = [], p = [], i, j, n;
  function frac(x) { return (x - Math.floor(x)) * 4294967296 | 0; }
  function rotr(x, c) { return (x >>> c) | (x << (32 - c)); }
  for (n = 2; p.length < 64; n++) {
    for (j = 0; j < p.length && n % p[j]; j++);
    if (j == p.length) { p.push(n); k.push(frac(Math.pow(n, 1 / 3))); if (h.length < 8) h.push(frac(Math.sqrt(n))); }
  }
  for (i = 0; i < len; i++) words[i >> 2] |= bytes[i] << (24 - (i % 4) * 8);
  words[len >> 2] |= 0x80 << (24 - (len % 4) * 8);
  n = (((len + 8) >> 6) + 1) * 16;
  words[n - 1] = len * 8;
  for (i = 0; i < n; i += 16) {
    var w = [], a = h.slice(0);
    for (j = 0; j < 64; j++) {
      if (j < 16) {
        w[j] = words[i + j] | 0;
      } else {
        var x = w[j - 15], y = w[j - 2];
        w[j] = (rotr(x, 7) ^ rotr(x, 18) ^ (x >>> 3)) + w[j - 16] + (rotr(y, 17) ^ rotr(y, 19) ^ (y >>> 10)) + w[j - 7] | 0;
      }
      var e = a[4], b = a[0];
      var t1 = a[7] + (rotr(e, 6) ^ rotr(e, 11) ^ rotr(e, 25)) + ((e & a[5]) ^ (~e & a[6])) + k[j] + w[j] | 0;
      var t2 = (rotr(b, 2) ^ rotr(b, 13) ^ rotr(b, 22)) + ((b & a[1]) ^ (b & a[2]) ^ (a[1] & a[2])) | 0;
      a = [t1 + t2 | 0, a[0], a[1], a[2], a[3] + t1 | 0, a[4], a[5], a[6]];
    }
    for (j = 0; j < 8; j++) h[j] = h[j] + a[j] | 0;
  }
  return h.map(function (v) { return ('0000000' + (v >>> 0).toString(16)).slice(-8); }).join('');
}

function link(text, href) {
  var a = document.createElement('a');
  a.textContent = text;
  a.href = href;
  return a;
}

function item(list, child) {
  var li = document.createElement('li');
  li.appendChild(child);
  list.appendChild(li);
}

// a folder's listing: subfolders open here, files are links to their bytes
function browse(path) {
  getJson(path).then(function (data) {
    $('folder').textContent = decodeURIComponent(path.replace('/filesys/files/', ''));
    $('files').innerHTML = '';
    data.collection.entry.forEach(function (e) {
      var a = link(e.name, e.file);
      if (e.isdir) a.onclick = function () { browse(e.file); return false; };
      item($('files'), a);
    });
  }).catch(function (err) { $('folder').textContent = err.message; });
}

// an icon and a name, linked to href unless it is null
function iconItem(list, name, icon, href) {
  var a = document.createElement(href == null ? 'span' : 'a'), img = document.createElement('img');
  if (href != null) a.href = href;
  a.textContent = name;
  img.src = icon;
  img.alt = '';
  img.width = 32;
  a.insertBefore(img, a.firstChild);
  item(list, a);
}

// a list that the edition (403) or the login (401) withholds says so in a word
function refused(list, err) {
  list.textContent = err.status == 403 ? 'Not in this edition.' : err.status == 401 ? 'Log in first.' : err.message;
}

// the services' pages and icons ship with this client, so their urls resolve under its folder
function showServices() {
  getJson('/services/functions').then(function (data) {
    $('services').innerHTML = '';
    data.collection.service.forEach(function (s) {
      iconItem($('services'), s.name, s.thumb.slice(1), s.blocked ? null : s.url.slice(1));
    });
  }).catch(function (err) { refused($('services'), err); });
}

function showWebApps() {
  getJson('/webapps/listall').then(function (data) {
    $('webapps').innerHTML = '';
    data.collection.webapplication.forEach(function (w) {
      iconItem($('webapps'), w.name, w.icon128, w.path);
    });
  }).catch(function (err) { refused($('webapps'), err); });
}

function showSources() {
  getJson('/filesys/sources').then(function (data) {
    $('sources').innerHTML = '';
    data.data_sources.source.forEach(function (s) {
      var a = link(s.name, '#');
      a.onclick = function () { browse('/filesys/files/' + s.path + '/'); return false; };
      item($('sources'), a);
    });
  }).catch(function (err) { $('sources').textContent = err.message; });
}

function showPublic() {
  getJson('/public/collection').then(function (data) {
    $('public').innerHTML = '';
    data.collection.entry.forEach(function (e) {
      var a = link(e.thumb ? '' : e.name, e.file);
      if (e.thumb) {
        var img = document.createElement('img');
        img.src = e.thumb;
        img.alt = e.name;
        a.appendChild(img);
      }
      $('public').appendChild(a);
    });
  });
}

$('login').onsubmit = function () {
  var user = $('user').value, secret = $('secret').value;
  getJson('/auth/ticket').then(function (data) {
    var cnonce = Math.random().toString(16).slice(2) + Date.now().toString(16);
    var hash = sha256(user + ':' + secret + ':' + data.ticket.nonce + ':' + cnonce);
    return getJson('/auth/login?user=' + encodeURIComponent(user) + '&cnonce=' + cnonce + '&hash=' + hash);
  }).then(function (data) {
    $('status').textContent = data.auth.status == 'OK' ? data.auth.username + ' (' + data.auth.id + ')' : 'Login failed';
    if (data.auth.status == 'OK') {
      showServices();
      showWebApps();
      showSources();
    }
  }).catch(function (err) { $('status').textContent = err.message; });
  return false;
};

showPublic();
