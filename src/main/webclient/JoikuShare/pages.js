// The service pages: the folder that the page's body names, each item linked to its bytes, photos
// with their thumbnails; a subfolder opens in place.

function show(path) {
  var list = document.getElementById('items');
  fetch(path, { credentials: 'same-origin', cache: 'no-store' }).then(function (r) {
    if (r.status == 401) throw new Error('Log in to the web client first.');
    if (!r.ok) throw new Error(path + ': ' + r.status);
    return r.json();
  }).then(function (data) {
    list.innerHTML = '';
    data.collection.entry.forEach(function (e) {
      var li = document.createElement('li'), a = document.createElement('a');
      a.textContent = e.name;
      a.href = e.file;
      if (e.isdir) a.onclick = function () { show(e.file); return false; };
      if (e.thumb) {
        var img = document.createElement('img');
        img.src = e.thumb;
        img.alt = '';
        a.insertBefore(img, a.firstChild);
      }
      li.appendChild(a);
      list.appendChild(li);
    });
  }).catch(function (err) { list.textContent = err.message; });
}

show(document.body.getAttribute('data-folder'));
